/*
 * Room access to the chatsession table, keyed by rowid.
 */
package com.talbeto.common.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ChatSessionDao {
    /**
     * Pinned rows come first (higher top), then the newest updated_at; for example, a row with top
     * 1 from yesterday precedes a row with top 0 from today.
     */
    @Query("select * from chatsession order by top desc, updated_at desc")
    List<ChatSession> getAll();

    @Query("select * from chatsession where rowid = :id")
    ChatSession getById(Long id);

    /**
     * REPLACE overwrites any row with the same rowid and returns that rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(ChatSession s);

    @Update
    void update(ChatSession s);

    @Update
    void update(List<ChatSession> list);

    @Query("delete from chatsession where rowid = :id")
    void deleteById(Long id);

    /**
     * An id with no matching row updates nothing, so unread counts grow only for sessions that
     * already exist.
     */
    @Query("update chatsession set unread = unread + 1, lastMsg = :lastMsg, updated_at = :tm where rowid = :cid")
    void incUnread(Long cid, String lastMsg, long tm);

    @Query("update chatsession set lastMsg = :lastMsg, updated_at = :tm where rowid = :cid")
    void updateLastMsg(Long cid, String lastMsg, long tm);
}
