/*
 * Room queries for the contact table and its contact_fts search table. List queries sort by a
 * computed key that places a firstChar starting with '#' after the other non-null values; a null
 * firstChar yields a null key, which SQLite sorts first.
 */
package com.talbeto.common.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ContactDao {
    /**
     * Each insert overload replaces rows with the same rowid and returns the stored rowids.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(Contact... model);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(List<Contact> models);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long insert(Contact model);

    @Delete
    void delete(Contact model);

    @Delete
    void delete(List<Contact> models);

    @Update
    void update(Contact model);

    @Query("delete from contact where rowid = :id")
    void deleteById(Long id);

    /**
     * The sort key prefixes firstChar with 'z' for '#' and 'a' otherwise: "B" becomes "aB" and "#"
     * becomes "z#", so '#' sorts last.
     */
    @Query("select *, (case when substr(firstChar, 1, 1) = '#' then 'z' else 'a' end) || firstChar as sortFirstChar from contact order by sortFirstChar asc")
    List<Contact> getAll();

    @Query("select *, (case when  substr(firstChar, 1, 1) = '#' then 'z' else 'a' end) || firstChar as sortFirstChar from contact where rowid in (:ids) order by sortFirstChar asc")
    List<Contact> getListByIds(List<Long> ids);

    @Query("select * from contact where rowid = :id")
    Contact getById(Long id);

    /**
     * Returns null when the table is empty.
     */
    @Query("select * from contact order by seq desc limit 1")
    Contact fetchLastSeqContact();

    /**
     * Matches the query against contact_fts, wraps hits in the gwd markers with "..." for cut
     * text, and pages with limit and offset; for example, limit 20 and offset 40 give the third
     * page.
     */
    @Query("select contact.rowid, contact.avatar, contact.nick, contact.note, snippet(contact_fts, '<gwd>', '</gwd>', '...') as snippet,  (case when  substr(contact.firstChar, 1, 1) = '#' then 'z' else 'a' end) || contact.firstChar as sortFirstChar  from contact join contact_fts on contact.rowid = contact_fts.rowid where contact_fts.content match :query order by sortFirstChar asc limit :limit offset:offset")
    List<ContactWithSnippet> queryFtsWithSnippet(String query, int limit, int offset);

    @Query("delete from contact where rowid in (:ids)")
    void deleteByIds(List<Long> ids);
}
