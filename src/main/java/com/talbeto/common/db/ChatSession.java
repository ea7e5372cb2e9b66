package com.talbeto.common.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "chatsession", indices = {@Index(value = {"updated_at"})})
public class ChatSession {
    // = contact id (aid)
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "rowid")
    public Long id;
    public String avatar;
    public String nick;
    public String lastMsg;
    public int top;
    public int unread;
    @ColumnInfo(name = "updated_at") public long updated_at;

    // s == null: a new session for contact c; otherwise refreshes nick and avatar of s
    public static ChatSession fromContact(Contact c, ChatSession s) {
        if (s == null) {
            s = new ChatSession();
            s.id = c.id;
            s.updated_at = System.currentTimeMillis();
        }
        s.nick = c.getShowNick();
        s.avatar = c.avatar;
        return s;
    }
}
