package com.talbeto.common.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Fts4;
import androidx.room.PrimaryKey;

@Fts4(tokenizer = "icu",contentEntity = ChatHistory.class)
@Entity(tableName = "chathistory_fts")
public class ChatHistoryFts {
    // FTS tables key their rows by rowid, mirrored from chathistory
    @PrimaryKey
    @ColumnInfo(name = "rowid")
    public Long id;
    public Long cid;
    public String content;
    public Long updated_at;
}
