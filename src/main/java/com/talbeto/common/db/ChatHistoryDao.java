/*
 * Declares the message queries over chathistory and its FTS index: paged reads per conversation,
 * keyword searches returning snippets or per-conversation counts, and writes whose FTS side is
 * kept in step by the table's triggers.
 */
package com.talbeto.common.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ChatHistoryDao {
    /**
     * SQLite reads LIMIT a,b as offset a, then count b. So offset 20 with limit 10 returns the
     * 21st to 30th newest messages of the conversation.
     */
    @Query("SELECT * FROM chathistory where cid=(:cid) order by rowid desc limit (:offset),(:limit)")
    List<ChatHistory> chatQuery(Long cid, int offset, int limit);

    /**
     * snippet keeps about 30 tokens around a match from any column (-1) and marks cut edges with
     * '...'. Results are ordered newest first.
     */
    @Query("SELECT ch.*,snippet(chathistory_fts,'','','...','-1',30) as shortContent FROM chathistory ch inner join chathistory_fts hf on ch.rowid=hf.docid where hf.cid=(:cid) and hf.content MATCH (:keyword) order by ch.rowid desc limit (:limit) offset (:offset)")
    List<ChatHistorySearchWithSnippet> queryChatFtsWithSnippet(String keyword, Long cid, int offset, int limit);

    /**
     * The left join keeps conversations that have no chatsession row, with avatar and nick null;
     * count is the number of matches in each conversation.
     */
    @Query("SELECT ch.cid as cid,c.avatar as avatar,c.nick as nick,max(ch.updated_at) as updated_at,count(*) as count FROM chathistory ch inner join chathistory_fts hf on ch.rowid=hf.docid left outer join chatsession c on ch.cid=c.rowid where hf.content MATCH (:keyword) group by ch.cid order by max(ch.updated_at) desc limit (:limit) offset (:offset)")
    List<ChatHistorySearchGroup> queryFtsGroup(String keyword, int offset, int limit);

    @Query("SELECT * FROM chathistory where rowid=(:id)")
    ChatHistory getById(Long id);

    @Query("SELECT * FROM chathistory where cid=(:cid) and rowid<(:id) order by rowid desc limit (:limit) offset (:offset)")
    List<ChatHistory> chatQueryWithStart(Long cid, Long id, int offset, int limit);

    /**
     * Counts the messages at or after id in the conversation, which gives its 1-based position
     * from the newest. For rowids 5, 8 and 12 with id 8, the result is 2.
     */
    @Query("SELECT count(rowid) FROM chathistory where cid=(:cid) and rowid>=(:id)")
    int getRankPos(Long cid,Long id);

    @Query("SELECT * FROM chathistory")
    List<ChatHistory> getAll();

    @Query("SELECT count(rowid) FROM chathistory where cid=(:cid)")
    int getTotalCountByCid(Long cid);

    @Insert
    Long insert(ChatHistory data);

    @Insert
    List<Long> insert(ChatHistory... users);

    @Insert
    List<Long> insert(List<ChatHistory> users);

    @Update
    void update(ChatHistory data);

    @Delete
    void delete(ChatHistory data);

    @Delete
    void delete(List<ChatHistory> data);

    @Query("delete from chathistory where rowid in (:ids)")
    void deleteByIds(List<Long> ids);

    @Query("delete from chathistory where cid=(:aid) and sender=''")
    void deleteByAid(Long aid);
}
