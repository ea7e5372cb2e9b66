/*
 * Maps one chathistory row. Fields marked @Ignore are never stored, and a null id lets SQLite
 * assign the next AUTOINCREMENT rowid on insert.
 */
package com.talbeto.common.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * The (cid, rowid) index serves queries that filter by conversation and page by rowid.
 */
@Entity(tableName = "chathistory",indices = {@Index(value = {"cid","rowid"})})
public class ChatHistory {
    @PrimaryKey(autoGenerate = true)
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

    @Ignore
    public Boolean unread;

    @ColumnInfo(name = "updated_at") public long updated_at;

    @Ignore
    public String shortContent;

    public ChatHistory() {}

    @Ignore
    public ChatHistory(String name, String label, String desc) {}
}
