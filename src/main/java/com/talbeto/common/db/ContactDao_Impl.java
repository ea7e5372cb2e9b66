/*
 * Maps Contact objects to rows of the SQLite table contact and back, through Room's RoomDatabase,
 * and adds a full-text search over contact_fts that returns lighter ContactWithSnippet rows. The
 * constructor builds one insert, delete and update statement binder and one shared delete-by-id
 * statement. The write methods reuse these for the whole life of the object. Every write runs
 * inside a transaction begun and ended on __db, so a multi-row call either commits whole or rolls
 * back whole. Reads compile a query per call, copy each cursor row field by field into a new
 * object, and close the cursor and release the query in a finally block.
 */
package com.talbeto.common.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ContactDao against one RoomDatabase; the class holds no mutable state of its own
 * beyond the statement helpers built in the constructor, so its thread behaviour is that of __db
 * and those helpers.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContactDao_Impl implements ContactDao {
    // Database every statement and query in this class runs against; it also owns the transactions
    // that the write methods begin and end.
    private final RoomDatabase __db;
    // Turns a Contact into one INSERT OR REPLACE row; used by all three insert overloads, which
    // differ only in how many rows they pass and what id shape they return.
    private final EntityInsertionAdapter<Contact> __insertionAdapterOfContact;
    // Binds only the id of a Contact, so a delete removes whatever row has that rowid, whatever
    // the other fields hold.
    private final EntityDeletionOrUpdateAdapter<Contact> __deletionAdapterOfContact;
    // Writes every column of a Contact back over the row matched by its id; used by update.
    private final EntityDeletionOrUpdateAdapter<Contact> __updateAdapterOfContact;
    // One compiled delete statement that deleteById borrows with acquire and must hand back with
    // release after each use.
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    // All four helpers only store their SQL text and binding logic here; the statements are
    // compiled against __db when first used.
    public ContactDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The bind method below fills placeholders 1 to 17 in the same order as the column list in
        // createQuery, so adding or moving a column means changing both in step.
        this.__insertionAdapterOfContact = new EntityInsertionAdapter<Contact>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means inserting a Contact whose id already exists replaces that row,
                // so insert also serves as an upsert for known ids.
                return "INSERT OR REPLACE INTO `contact` (`rowid`,`avatar`,`nick`,`note`,`signature`,`firstChar`,`sex`,`description`,`voice`,`helloText`,`talk`,`creatorId`,`creatorNick`,`content`,`lastcheck`,`seq`,`aiseq`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Contact value) {
                // Each nullable wrapper field is bound as SQL NULL when unset rather than unboxed,
                // which would throw a NullPointerException on a null Long or Integer.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.avatar == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.avatar);
                }
                if (value.nick == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.nick);
                }
                if (value.note == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.note);
                }
                if (value.signature == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.signature);
                }
                if (value.firstChar == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.firstChar);
                }
                if (value.sex == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.sex);
                }
                if (value.description == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.description);
                }
                if (value.voice == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.voice);
                }
                if (value.helloText == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.helloText);
                }
                // talk is a primitive boolean, so it is never null and is stored as the integer 1
                // for true and 0 for false; the readers below turn any non-zero value back into
                // true.
                final int _tmp;
                _tmp = value.talk ? 1 : 0;
                stmt.bindLong(11, _tmp);
                if (value.creatorId == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.creatorId);
                }
                if (value.creatorNick == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.creatorNick);
                }
                if (value.content == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.content);
                }
                if (value.lastcheck == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.lastcheck);
                }
                if (value.seq == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.seq);
                }
                if (value.aiseq == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, value.aiseq);
                }
            }
        };
        // The WHERE clause needs only the row id, so bind fills just one placeholder.
        this.__deletionAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `contact` WHERE `rowid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Contact value) {
                // A null id binds NULL, and rowid = NULL is never true in SQL, so deleting a
                // Contact without an id removes no row.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
            }
        };
        // Same 17 column bindings as the insert adapter, plus an 18th placeholder for the WHERE
        // clause, which selects the row by its current id.
        this.__updateAdapterOfContact = new EntityDeletionOrUpdateAdapter<Contact>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict stop this statement and throw; update then
                // skips setTransactionSuccessful and endTransaction rolls the transaction back.
                return "UPDATE OR ABORT `contact` SET `rowid` = ?,`avatar` = ?,`nick` = ?,`note` = ?,`signature` = ?,`firstChar` = ?,`sex` = ?,`description` = ?,`voice` = ?,`helloText` = ?,`talk` = ?,`creatorId` = ?,`creatorNick` = ?,`content` = ?,`lastcheck` = ?,`seq` = ?,`aiseq` = ? WHERE `rowid` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Contact value) {
                // Placeholders 1 to 17 are the SET values in column order; placeholder 18 below
                // repeats the id for the WHERE clause.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.id);
                }
                if (value.avatar == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.avatar);
                }
                if (value.nick == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.nick);
                }
                if (value.note == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.note);
                }
                if (value.signature == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.signature);
                }
                if (value.firstChar == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.firstChar);
                }
                if (value.sex == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.sex);
                }
                if (value.description == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.description);
                }
                if (value.voice == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.voice);
                }
                if (value.helloText == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.helloText);
                }
                final int _tmp;
                _tmp = value.talk ? 1 : 0;
                stmt.bindLong(11, _tmp);
                if (value.creatorId == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.creatorId);
                }
                if (value.creatorNick == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.creatorNick);
                }
                if (value.content == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.content);
                }
                if (value.lastcheck == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.lastcheck);
                }
                if (value.seq == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.seq);
                }
                if (value.aiseq == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, value.aiseq);
                }
                // Binds the id a second time for the WHERE clause; with a null id the match rowid
                // = NULL finds nothing and the update changes no row.
                if (value.id == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, value.id);
                }
            }
        };
        // A SharedSQLiteStatement compiles its query once and reuses it, which suits deleteById
        // since its SQL never changes between calls.
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from contact where rowid = ?";
                return _query;
            }
        };
    }

    // The whole varargs batch is inserted in one transaction, so if any row throws, none of the
    // rows stay; the returned list holds one row id per Contact, in argument order.
    @Override
    public List<Long> insert(final Contact... model) {
        // Checks, before any database work, that the call is not made from inside one of Room's
        // suspending transactions.
        __db.assertNotSuspendingTransaction();
        // Begin, mark successful, then end in finally: endTransaction commits only when
        // setTransactionSuccessful ran, so an exception from the adapter rolls the batch back.
        __db.beginTransaction();
        try {
            // insertAndReturnIdsList runs the prepared insert once per element and collects the
            // row id SQLite reports for each.
            java.util.List<Long> _result = __insertionAdapterOfContact.insertAndReturnIdsList(model);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Runs on both the normal and the exceptional path, so the transaction is never left
            // open on __db.
            __db.endTransaction();
        }
    }

    // Same all-or-nothing batch insert as the varargs overload, taking a List; an empty list
    // commits an empty transaction and returns an empty list.
    @Override
    public List<Long> insert(final List<Contact> models) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            java.util.List<Long> _result = __insertionAdapterOfContact.insertAndReturnIdsList(models);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // Single-row insert; returns the row id SQLite reports for the written row, which for a
    // replaced row is the id that was passed in.
    @Override
    public Long insert(final Contact model) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // insertAndReturnId executes the insert once and returns the new row id boxed as a
            // Long.
            Long _result = __insertionAdapterOfContact.insertAndReturnId(model);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes the row whose rowid equals model.id; the other fields of model are ignored.
    @Override
    public void delete(final Contact model) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the one id and runs the DELETE; it affects no row when no row has that
            // id.
            __deletionAdapterOfContact.handle(model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes every listed Contact in a single transaction, so if any delete throws, the earlier
    // deletes in the same call are rolled back.
    @Override
    public void delete(final List<Contact> models) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handleMultiple reuses one compiled DELETE, rebinding the id for each element of
            // models.
            __deletionAdapterOfContact.handleMultiple(models);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Overwrites all columns of the row matched by model.id; a Contact whose id matches no row
    // leaves the table unchanged and does not throw.
    @Override
    public void update(final Contact model) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds all 18 placeholders through the update adapter and runs the UPDATE
            // once.
            __updateAdapterOfContact.handle(model);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes by row id without building a Contact; a null id binds NULL and so deletes nothing.
    @Override
    public void deleteById(final Long id) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement; it must be released after use, which
        // the finally block below does.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // The one placeholder is bound before the transaction begins; binding does not touch the
        // table, so only the execute needs transactional cover.
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, id);
        }
        // Even a single DELETE runs in an explicit transaction here, the same pattern as the
        // adapter-based writes.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after endTransaction and on the exceptional path too, so the shared
            // statement is always returned for the next deleteById call.
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    // Returns every contact, ordered by a sort key built in SQL. Example: firstChar values "C",
    // "#1" and "A" yield keys "aC", "z#1" and "aA", giving the order A, C, #1. A null firstChar
    // gives a null key, and SQLite sorts NULLs first in ascending order, so such rows come before
    // all others.
    @Override
    public List<Contact> getAll() {
        // Contacts whose first char is '#' get a 'z' prefix so they sort after the letters
        final String _sql = "select *, (case when substr(firstChar, 1, 1) = '#' then 'z' else 'a' end) || firstChar as sortFirstChar from contact order by sortFirstChar asc";
        // The query has no placeholders, so the argument count passed to acquire is 0;
        // RoomSQLiteQuery objects come from a pool and must be released, as the finally block
        // does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // DBUtil.query runs the statement with no cursor copy and no cancellation signal,
        // returning a live cursor that this method must close.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once, by name, before the row loop;
            // getColumnIndexOrThrow throws if the table lacks a column, so a schema missing one
            // fails here rather than mid-loop. The extra sortFirstChar column is selected but
            // never read into the Contact.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
            final int _cursorIndexOfNick = CursorUtil.getColumnIndexOrThrow(_cursor, "nick");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
            final int _cursorIndexOfFirstChar = CursorUtil.getColumnIndexOrThrow(_cursor, "firstChar");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
            final int _cursorIndexOfHelloText = CursorUtil.getColumnIndexOrThrow(_cursor, "helloText");
            final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
            final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorId");
            final int _cursorIndexOfCreatorNick = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorNick");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfLastcheck = CursorUtil.getColumnIndexOrThrow(_cursor, "lastcheck");
            final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
            final int _cursorIndexOfAiseq = CursorUtil.getColumnIndexOrThrow(_cursor, "aiseq");
            // Sized from the cursor's row count so the list does not regrow while rows are added;
            // an empty table gives an empty list, never null.
            final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
            // moveToNext starts from before the first row, so this visits each row exactly once
            // and stops after the last.
            while (_cursor.moveToNext()) {
                final Contact _item;
                _item = new Contact();
                // Each nullable column is checked with isNull first, so SQL NULL stays Java null
                // instead of becoming 0 or an empty value.
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfAvatar)) {
                    _item.avatar = null;
                } else {
                    _item.avatar = _cursor.getString(_cursorIndexOfAvatar);
                }
                if (_cursor.isNull(_cursorIndexOfNick)) {
                    _item.nick = null;
                } else {
                    _item.nick = _cursor.getString(_cursorIndexOfNick);
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item.note = null;
                } else {
                    _item.note = _cursor.getString(_cursorIndexOfNote);
                }
                if (_cursor.isNull(_cursorIndexOfSignature)) {
                    _item.signature = null;
                } else {
                    _item.signature = _cursor.getString(_cursorIndexOfSignature);
                }
                if (_cursor.isNull(_cursorIndexOfFirstChar)) {
                    _item.firstChar = null;
                } else {
                    _item.firstChar = _cursor.getString(_cursorIndexOfFirstChar);
                }
                if (_cursor.isNull(_cursorIndexOfSex)) {
                    _item.sex = null;
                } else {
                    _item.sex = _cursor.getInt(_cursorIndexOfSex);
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription);
                }
                if (_cursor.isNull(_cursorIndexOfVoice)) {
                    _item.voice = null;
                } else {
                    _item.voice = _cursor.getString(_cursorIndexOfVoice);
                }
                if (_cursor.isNull(_cursorIndexOfHelloText)) {
                    _item.helloText = null;
                } else {
                    _item.helloText = _cursor.getString(_cursorIndexOfHelloText);
                }
                // talk has no null check: it is read straight as an int and any non-zero value
                // maps to true, mirroring the 1 and 0 the insert and update binders write.
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTalk);
                _item.talk = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfCreatorId)) {
                    _item.creatorId = null;
                } else {
                    // creatorId is read through getInt, so it comes back as an Integer while sex,
                    // the other int-typed column, is read the same way.
                    _item.creatorId = _cursor.getInt(_cursorIndexOfCreatorId);
                }
                if (_cursor.isNull(_cursorIndexOfCreatorNick)) {
                    _item.creatorNick = null;
                } else {
                    _item.creatorNick = _cursor.getString(_cursorIndexOfCreatorNick);
                }
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _item.content = null;
                } else {
                    _item.content = _cursor.getString(_cursorIndexOfContent);
                }
                if (_cursor.isNull(_cursorIndexOfLastcheck)) {
                    _item.lastcheck = null;
                } else {
                    _item.lastcheck = _cursor.getLong(_cursorIndexOfLastcheck);
                }
                if (_cursor.isNull(_cursorIndexOfSeq)) {
                    _item.seq = null;
                } else {
                    _item.seq = _cursor.getLong(_cursorIndexOfSeq);
                }
                if (_cursor.isNull(_cursorIndexOfAiseq)) {
                    _item.aiseq = null;
                } else {
                    _item.aiseq = _cursor.getLong(_cursorIndexOfAiseq);
                }
                // The list keeps the SQL order, so callers get contacts already sorted by the
                // sortFirstChar key.
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the pooled query happen on both the normal and
            // exceptional path.
            _cursor.close();
            _statement.release();
        }
    }

    // Loads the contacts whose row ids appear in ids, ordered by the same sortFirstChar key as
    // getAll rather than in the order of ids. Ids with no matching row are simply absent from the
    // result, and a duplicated id still yields its row only once because the IN test is per row.
    @Override
    public List<Contact> getListByIds(final List<Long> ids) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The SQL text is built at runtime because the number of placeholders inside IN (...)
        // depends on the size of ids.
        _stringBuilder.append("select *, (case when  substr(firstChar, 1, 1) = '#' then 'z' else 'a' end) || firstChar as sortFirstChar from contact where rowid in (");
        final int _inputSize = ids.size();
        // Appends one comma-separated ? per id. Example: three ids give "rowid in (?,?,?)". An
        // empty list gives "in ()", which SQLite accepts as an empty set, so the query returns no
        // rows.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") order by sortFirstChar asc");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the number of placeholders just appended, so acquire reserves
        // exactly one binding slot per id.
        final int _argCount = 0+_inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Binds ids to placeholders 1, 2, 3 and so on in list order; a null entry binds NULL,
        // which no rowid can equal, so that entry matches nothing.
        for (Long _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        __db.assertNotSuspendingTransaction();
        // The query runs only after all placeholders are bound; a mismatch between ids.size and
        // the bound count would make the statement fail.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
            final int _cursorIndexOfNick = CursorUtil.getColumnIndexOrThrow(_cursor, "nick");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
            final int _cursorIndexOfFirstChar = CursorUtil.getColumnIndexOrThrow(_cursor, "firstChar");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
            final int _cursorIndexOfHelloText = CursorUtil.getColumnIndexOrThrow(_cursor, "helloText");
            final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
            final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorId");
            final int _cursorIndexOfCreatorNick = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorNick");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfLastcheck = CursorUtil.getColumnIndexOrThrow(_cursor, "lastcheck");
            final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
            final int _cursorIndexOfAiseq = CursorUtil.getColumnIndexOrThrow(_cursor, "aiseq");
            // An empty match gives an empty list, never null.
            final List<Contact> _result = new ArrayList<Contact>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Contact _item_1;
                _item_1 = new Contact();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _item_1.id = null;
                } else {
                    _item_1.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfAvatar)) {
                    _item_1.avatar = null;
                } else {
                    _item_1.avatar = _cursor.getString(_cursorIndexOfAvatar);
                }
                if (_cursor.isNull(_cursorIndexOfNick)) {
                    _item_1.nick = null;
                } else {
                    _item_1.nick = _cursor.getString(_cursorIndexOfNick);
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item_1.note = null;
                } else {
                    _item_1.note = _cursor.getString(_cursorIndexOfNote);
                }
                if (_cursor.isNull(_cursorIndexOfSignature)) {
                    _item_1.signature = null;
                } else {
                    _item_1.signature = _cursor.getString(_cursorIndexOfSignature);
                }
                if (_cursor.isNull(_cursorIndexOfFirstChar)) {
                    _item_1.firstChar = null;
                } else {
                    _item_1.firstChar = _cursor.getString(_cursorIndexOfFirstChar);
                }
                if (_cursor.isNull(_cursorIndexOfSex)) {
                    _item_1.sex = null;
                } else {
                    _item_1.sex = _cursor.getInt(_cursorIndexOfSex);
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item_1.description = null;
                } else {
                    _item_1.description = _cursor.getString(_cursorIndexOfDescription);
                }
                if (_cursor.isNull(_cursorIndexOfVoice)) {
                    _item_1.voice = null;
                } else {
                    _item_1.voice = _cursor.getString(_cursorIndexOfVoice);
                }
                if (_cursor.isNull(_cursorIndexOfHelloText)) {
                    _item_1.helloText = null;
                } else {
                    _item_1.helloText = _cursor.getString(_cursorIndexOfHelloText);
                }
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfTalk);
                _item_1.talk = _tmp_1 != 0;
                if (_cursor.isNull(_cursorIndexOfCreatorId)) {
                    _item_1.creatorId = null;
                } else {
                    _item_1.creatorId = _cursor.getInt(_cursorIndexOfCreatorId);
                }
                if (_cursor.isNull(_cursorIndexOfCreatorNick)) {
                    _item_1.creatorNick = null;
                } else {
                    _item_1.creatorNick = _cursor.getString(_cursorIndexOfCreatorNick);
                }
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _item_1.content = null;
                } else {
                    _item_1.content = _cursor.getString(_cursorIndexOfContent);
                }
                if (_cursor.isNull(_cursorIndexOfLastcheck)) {
                    _item_1.lastcheck = null;
                } else {
                    _item_1.lastcheck = _cursor.getLong(_cursorIndexOfLastcheck);
                }
                if (_cursor.isNull(_cursorIndexOfSeq)) {
                    _item_1.seq = null;
                } else {
                    _item_1.seq = _cursor.getLong(_cursorIndexOfSeq);
                }
                if (_cursor.isNull(_cursorIndexOfAiseq)) {
                    _item_1.aiseq = null;
                } else {
                    _item_1.aiseq = _cursor.getLong(_cursorIndexOfAiseq);
                }
                // Rows are added in cursor order, so the list follows sortFirstChar, not the order
                // of the ids passed in.
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the contact with the given row id, or null when no row matches, including when id is
    // null, since rowid = NULL matches nothing.
    @Override
    public Contact getById(final Long id) {
        // Unlike getAll, this query selects only the table's own columns, with no sort key, since
        // at most one row is expected.
        final String _sql = "select * from contact where rowid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
            final int _cursorIndexOfNick = CursorUtil.getColumnIndexOrThrow(_cursor, "nick");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
            final int _cursorIndexOfFirstChar = CursorUtil.getColumnIndexOrThrow(_cursor, "firstChar");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
            final int _cursorIndexOfHelloText = CursorUtil.getColumnIndexOrThrow(_cursor, "helloText");
            final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
            final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorId");
            final int _cursorIndexOfCreatorNick = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorNick");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfLastcheck = CursorUtil.getColumnIndexOrThrow(_cursor, "lastcheck");
            final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
            final int _cursorIndexOfAiseq = CursorUtil.getColumnIndexOrThrow(_cursor, "aiseq");
            final Contact _result;
            // moveToFirst returns false on an empty result, which is how the method tells "not
            // found" apart from a found row and returns null.
            if (_cursor.moveToFirst()) {
                _result = new Contact();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfAvatar)) {
                    _result.avatar = null;
                } else {
                    _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
                }
                if (_cursor.isNull(_cursorIndexOfNick)) {
                    _result.nick = null;
                } else {
                    _result.nick = _cursor.getString(_cursorIndexOfNick);
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _result.note = null;
                } else {
                    _result.note = _cursor.getString(_cursorIndexOfNote);
                }
                if (_cursor.isNull(_cursorIndexOfSignature)) {
                    _result.signature = null;
                } else {
                    _result.signature = _cursor.getString(_cursorIndexOfSignature);
                }
                if (_cursor.isNull(_cursorIndexOfFirstChar)) {
                    _result.firstChar = null;
                } else {
                    _result.firstChar = _cursor.getString(_cursorIndexOfFirstChar);
                }
                if (_cursor.isNull(_cursorIndexOfSex)) {
                    _result.sex = null;
                } else {
                    _result.sex = _cursor.getInt(_cursorIndexOfSex);
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _result.description = null;
                } else {
                    _result.description = _cursor.getString(_cursorIndexOfDescription);
                }
                if (_cursor.isNull(_cursorIndexOfVoice)) {
                    _result.voice = null;
                } else {
                    _result.voice = _cursor.getString(_cursorIndexOfVoice);
                }
                if (_cursor.isNull(_cursorIndexOfHelloText)) {
                    _result.helloText = null;
                } else {
                    _result.helloText = _cursor.getString(_cursorIndexOfHelloText);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTalk);
                _result.talk = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfCreatorId)) {
                    _result.creatorId = null;
                } else {
                    _result.creatorId = _cursor.getInt(_cursorIndexOfCreatorId);
                }
                if (_cursor.isNull(_cursorIndexOfCreatorNick)) {
                    _result.creatorNick = null;
                } else {
                    _result.creatorNick = _cursor.getString(_cursorIndexOfCreatorNick);
                }
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _result.content = null;
                } else {
                    _result.content = _cursor.getString(_cursorIndexOfContent);
                }
                if (_cursor.isNull(_cursorIndexOfLastcheck)) {
                    _result.lastcheck = null;
                } else {
                    _result.lastcheck = _cursor.getLong(_cursorIndexOfLastcheck);
                }
                if (_cursor.isNull(_cursorIndexOfSeq)) {
                    _result.seq = null;
                } else {
                    _result.seq = _cursor.getLong(_cursorIndexOfSeq);
                }
                if (_cursor.isNull(_cursorIndexOfAiseq)) {
                    _result.aiseq = null;
                } else {
                    _result.aiseq = _cursor.getLong(_cursorIndexOfAiseq);
                }
            } else {
                // No row matched, so the caller gets null rather than an exception and must check
                // for it.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the contact with the greatest seq, or null when the table is empty. Rows whose seq
    // is NULL sort last under SQLite's descending order, so such a row is returned only when every
    // row has a NULL seq.
    @Override
    public Contact fetchLastSeqContact() {
        // limit 1 makes the database stop after the top row, so only one row ever reaches the
        // cursor.
        final String _sql = "select * from contact order by seq desc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
            final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
            final int _cursorIndexOfNick = CursorUtil.getColumnIndexOrThrow(_cursor, "nick");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfSignature = CursorUtil.getColumnIndexOrThrow(_cursor, "signature");
            final int _cursorIndexOfFirstChar = CursorUtil.getColumnIndexOrThrow(_cursor, "firstChar");
            final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "voice");
            final int _cursorIndexOfHelloText = CursorUtil.getColumnIndexOrThrow(_cursor, "helloText");
            final int _cursorIndexOfTalk = CursorUtil.getColumnIndexOrThrow(_cursor, "talk");
            final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorId");
            final int _cursorIndexOfCreatorNick = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorNick");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfLastcheck = CursorUtil.getColumnIndexOrThrow(_cursor, "lastcheck");
            final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
            final int _cursorIndexOfAiseq = CursorUtil.getColumnIndexOrThrow(_cursor, "aiseq");
            final Contact _result;
            // On an empty table moveToFirst fails and the else branch below returns null.
            if (_cursor.moveToFirst()) {
                _result = new Contact();
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _result.id = null;
                } else {
                    _result.id = _cursor.getLong(_cursorIndexOfId);
                }
                if (_cursor.isNull(_cursorIndexOfAvatar)) {
                    _result.avatar = null;
                } else {
                    _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
                }
                if (_cursor.isNull(_cursorIndexOfNick)) {
                    _result.nick = null;
                } else {
                    _result.nick = _cursor.getString(_cursorIndexOfNick);
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _result.note = null;
                } else {
                    _result.note = _cursor.getString(_cursorIndexOfNote);
                }
                if (_cursor.isNull(_cursorIndexOfSignature)) {
                    _result.signature = null;
                } else {
                    _result.signature = _cursor.getString(_cursorIndexOfSignature);
                }
                if (_cursor.isNull(_cursorIndexOfFirstChar)) {
                    _result.firstChar = null;
                } else {
                    _result.firstChar = _cursor.getString(_cursorIndexOfFirstChar);
                }
                if (_cursor.isNull(_cursorIndexOfSex)) {
                    _result.sex = null;
                } else {
                    _result.sex = _cursor.getInt(_cursorIndexOfSex);
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _result.description = null;
                } else {
                    _result.description = _cursor.getString(_cursorIndexOfDescription);
                }
                if (_cursor.isNull(_cursorIndexOfVoice)) {
                    _result.voice = null;
                } else {
                    _result.voice = _cursor.getString(_cursorIndexOfVoice);
                }
                if (_cursor.isNull(_cursorIndexOfHelloText)) {
                    _result.helloText = null;
                } else {
                    _result.helloText = _cursor.getString(_cursorIndexOfHelloText);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTalk);
                _result.talk = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfCreatorId)) {
                    _result.creatorId = null;
                } else {
                    _result.creatorId = _cursor.getInt(_cursorIndexOfCreatorId);
                }
                if (_cursor.isNull(_cursorIndexOfCreatorNick)) {
                    _result.creatorNick = null;
                } else {
                    _result.creatorNick = _cursor.getString(_cursorIndexOfCreatorNick);
                }
                if (_cursor.isNull(_cursorIndexOfContent)) {
                    _result.content = null;
                } else {
                    _result.content = _cursor.getString(_cursorIndexOfContent);
                }
                if (_cursor.isNull(_cursorIndexOfLastcheck)) {
                    _result.lastcheck = null;
                } else {
                    _result.lastcheck = _cursor.getLong(_cursorIndexOfLastcheck);
                }
                if (_cursor.isNull(_cursorIndexOfSeq)) {
                    _result.seq = null;
                } else {
                    _result.seq = _cursor.getLong(_cursorIndexOfSeq);
                }
                if (_cursor.isNull(_cursorIndexOfAiseq)) {
                    _result.aiseq = null;
                } else {
                    _result.aiseq = _cursor.getLong(_cursorIndexOfAiseq);
                }
            } else {
                // Empty table: null is returned, so callers must check for it before reading seq.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Runs a full-text MATCH of query against the content column of contact_fts, joins each hit to
    // its contact row by rowid, and returns one page of results. Example: limit 20 with offset 40
    // skips the first 40 sorted hits and returns up to the next 20. Each result carries only id,
    // avatar, nick, note and a highlighted snippet, not a full Contact.
    @Override
    public List<ContactWithSnippet> queryFtsWithSnippet(final String query, final int limit,
            final int offset) {
        // snippet() takes the start marker, end marker and ellipsis text, in that order, and wraps
        // the matched terms within an excerpt of the matching text. Results are sorted by the same
        // sortFirstChar key as getAll so that paging with limit and offset stays stable across
        // pages.
        final String _sql = "select contact.rowid, contact.avatar, contact.nick, contact.note, snippet(contact_fts, '<gwd>', '</gwd>', '...') as snippet,  (case when  substr(contact.firstChar, 1, 1) = '#' then 'z' else 'a' end) || contact.firstChar as sortFirstChar  from contact join contact_fts on contact.rowid = contact_fts.rowid where contact_fts.content match ? order by sortFirstChar asc limit ? offset?";
        // Three placeholders are reserved: the match expression, the limit and the offset, bound
        // in that order below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (query == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, query);
        }
        // limit and offset are primitive ints, so they are always bound as numbers; in SQLite a
        // negative LIMIT means no upper bound.
        _argIndex = 2;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 3;
        _statement.bindLong(_argIndex, offset);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are read by position here, not by name: positions 0 to 4 follow the order of
            // the select list, and the sort key at position 5 is not read. Reordering the select
            // list means changing these indexes too.
            final List<ContactWithSnippet> _result = new ArrayList<ContactWithSnippet>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ContactWithSnippet _item;
                _item = new ContactWithSnippet();
                // Position 0 is contact.rowid, the first item of the select list.
                if (_cursor.isNull(0)) {
                    _item.id = null;
                } else {
                    _item.id = _cursor.getLong(0);
                }
                if (_cursor.isNull(1)) {
                    _item.avatar = null;
                } else {
                    _item.avatar = _cursor.getString(1);
                }
                if (_cursor.isNull(2)) {
                    _item.nick = null;
                } else {
                    _item.nick = _cursor.getString(2);
                }
                if (_cursor.isNull(3)) {
                    _item.note = null;
                } else {
                    _item.note = _cursor.getString(3);
                }
                if (_cursor.isNull(4)) {
                    _item.snippet = null;
                } else {
                    _item.snippet = _cursor.getString(4);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Deletes every contact whose row id appears in ids, in one statement within one transaction.
    // Ids that match no row, and null entries, simply delete nothing.
    @Override
    public void deleteByIds(final List<Long> ids) {
        __db.assertNotSuspendingTransaction();
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("delete from contact where rowid in (");
        // The placeholder count follows the list size; an empty list yields "in ()", which SQLite
        // treats as an empty set, so no row is deleted.
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled on every call because its SQL changes with the number of ids,
        // so the shared-statement pattern used by deleteById cannot apply here.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Binds each id to the next placeholder starting at 1, the same scheme as getListByIds.
        for (Long _item : ids) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex ++;
        }
        // Binding happens outside the transaction; only the DELETE itself runs inside it, and it
        // commits only if executeUpdateDelete returns without throwing.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Returns an empty list because every Contact field maps to a SQLite type directly through the
    // bind and get calls above, so no type converters are needed.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
