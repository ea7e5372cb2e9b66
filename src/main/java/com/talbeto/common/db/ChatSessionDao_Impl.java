package com.talbeto.common.db;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.lang.Class;
import java.lang.Long;
import java.lang.Override;
import java.lang.String;
import java.lang.SuppressWarnings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatSessionDao_Impl implements ChatSessionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChatSession> __insertionAdapterOfChatSession;

  private final EntityDeletionOrUpdateAdapter<ChatSession> __updateAdapterOfChatSession;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfIncUnread;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastMsg;

  public ChatSessionDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatSession = new EntityInsertionAdapter<ChatSession>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `chatsession` (`rowid`,`avatar`,`nick`,`lastMsg`,`top`,`unread`,`updated_at`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final ChatSession entity) {
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.id);
        }
        if (entity.avatar == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.avatar);
        }
        if (entity.nick == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.nick);
        }
        if (entity.lastMsg == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.lastMsg);
        }
        statement.bindLong(5, entity.top);
        statement.bindLong(6, entity.unread);
        statement.bindLong(7, entity.updated_at);
      }
    };
    this.__updateAdapterOfChatSession = new EntityDeletionOrUpdateAdapter<ChatSession>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `chatsession` SET `rowid` = ?,`avatar` = ?,`nick` = ?,`lastMsg` = ?,`top` = ?,`unread` = ?,`updated_at` = ? WHERE `rowid` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final ChatSession entity) {
        if (entity.id == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.id);
        }
        if (entity.avatar == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.avatar);
        }
        if (entity.nick == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.nick);
        }
        if (entity.lastMsg == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.lastMsg);
        }
        statement.bindLong(5, entity.top);
        statement.bindLong(6, entity.unread);
        statement.bindLong(7, entity.updated_at);
        if (entity.id == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, entity.id);
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "delete from chatsession where rowid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfIncUnread = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "update chatsession set unread = unread + 1, lastMsg = ?, updated_at = ? where rowid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateLastMsg = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "update chatsession set lastMsg = ?, updated_at = ? where rowid = ?";
        return _query;
      }
    };
  }

  @Override
  public Long insert(final ChatSession s) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Long _result = __insertionAdapterOfChatSession.insertAndReturnId(s);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ChatSession s) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChatSession.handle(s);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<ChatSession> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChatSession.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final Long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, id);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void incUnread(final Long cid, final String lastMsg, final long tm) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfIncUnread.acquire();
    int _argIndex = 1;
    if (lastMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lastMsg);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, tm);
    _argIndex = 3;
    if (cid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, cid);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfIncUnread.release(_stmt);
    }
  }

  @Override
  public void updateLastMsg(final Long cid, final String lastMsg, final long tm) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastMsg.acquire();
    int _argIndex = 1;
    if (lastMsg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, lastMsg);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, tm);
    _argIndex = 3;
    if (cid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, cid);
    }
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateLastMsg.release(_stmt);
    }
  }

  @Override
  public List<ChatSession> getAll() {
    final String _sql = "select * from chatsession order by top desc, updated_at desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfNick = CursorUtil.getColumnIndexOrThrow(_cursor, "nick");
      final int _cursorIndexOfLastMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMsg");
      final int _cursorIndexOfTop = CursorUtil.getColumnIndexOrThrow(_cursor, "top");
      final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final List<ChatSession> _result = new ArrayList<ChatSession>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatSession _item;
        _item = new ChatSession();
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
        if (_cursor.isNull(_cursorIndexOfLastMsg)) {
          _item.lastMsg = null;
        } else {
          _item.lastMsg = _cursor.getString(_cursorIndexOfLastMsg);
        }
        _item.top = _cursor.getInt(_cursorIndexOfTop);
        _item.unread = _cursor.getInt(_cursorIndexOfUnread);
        _item.updated_at = _cursor.getLong(_cursorIndexOfUpdatedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ChatSession getById(final Long id) {
    final String _sql = "select * from chatsession where rowid = ?";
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
      final int _cursorIndexOfLastMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "lastMsg");
      final int _cursorIndexOfTop = CursorUtil.getColumnIndexOrThrow(_cursor, "top");
      final int _cursorIndexOfUnread = CursorUtil.getColumnIndexOrThrow(_cursor, "unread");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      final ChatSession _result;
      if (_cursor.moveToFirst()) {
        _result = new ChatSession();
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
        if (_cursor.isNull(_cursorIndexOfLastMsg)) {
          _result.lastMsg = null;
        } else {
          _result.lastMsg = _cursor.getString(_cursorIndexOfLastMsg);
        }
        _result.top = _cursor.getInt(_cursorIndexOfTop);
        _result.unread = _cursor.getInt(_cursorIndexOfUnread);
        _result.updated_at = _cursor.getLong(_cursorIndexOfUpdatedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
