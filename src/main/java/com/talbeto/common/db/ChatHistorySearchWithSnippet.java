/*
 * Room result row for chat search queries. Fields are filled by column name, with the table key
 * read from rowid into id.
 */
package com.talbeto.common.db;

import androidx.room.ColumnInfo;

// not a ChatHistory subclass: shortContent is @Ignore there
public class ChatHistorySearchWithSnippet {
    @ColumnInfo(name = "rowid")
    public Long id;
    public Long cid;
    public String sender;
    public Long senderid;
    public String mediatype;
    public String content;
    public String path;
    public int status;
    public String ui;
    @ColumnInfo(name = "updated_at") public long updated_at;
    public String shortContent;
}
