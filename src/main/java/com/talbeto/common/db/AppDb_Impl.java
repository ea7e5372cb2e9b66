/*
 * Defines the version 3 database with three tables for chat messages, contacts and chat sessions,
 * plus two external-content FTS4 indexes over message and contact text. createOpenHelper gives
 * RoomOpenHelper a delegate that builds the schema on a new file, removes and restores the FTS
 * sync triggers around migrations, and checks on open that the live tables match the expected
 * layout. createInvalidationTracker tells Room which tables observers may watch, and that each FTS
 * table is backed by a content table, so writes there reach observers of either. The DAO getters
 * lazily build one shared implementation each, all bound to this database instance.
 */
package com.talbeto.common.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.FtsTableInfo;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDb_Impl extends AppDb {
  // Each of the three DAO fields is volatile so that the unlocked first read in its getter sees a
  // fully built instance published by another thread; each stays null until first use.
  private volatile ChatHistoryDao _chatHistoryDao;

  private volatile ContactDao _contactDao;

  private volatile ChatSessionDao _chatSessionDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 3 is the schema version. Of the two strings after the delegate, the first must equal the
    // hash that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // rowid may be null here because the entity key is a boxed Long with autoGenerate, so a
        // null id on insert lets SQLite assign the next AUTOINCREMENT value.
        db.execSQL("CREATE TABLE IF NOT EXISTS `chathistory` (`rowid` INTEGER PRIMARY KEY AUTOINCREMENT, `cid` INTEGER, `sender` TEXT, `senderid` INTEGER, `mediatype` TEXT, `content` TEXT, `path` TEXT, `status` INTEGER NOT NULL, `ui` TEXT, `updated_at` INTEGER NOT NULL)");
        // The composite index serves the per-conversation queries that filter on cid and then
        // order or bound by rowid.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_chathistory_cid_rowid` ON `chathistory` (`cid`, `rowid`)");
        // content=`chathistory` makes this an external-content table: it keeps only the index and
        // reads column values from chathistory by docid = rowid, so it never fills itself and
        // depends on the four triggers below. tokenize=icu splits text with ICU word rules.
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `chathistory_fts` USING FTS4(`cid` INTEGER, `content` TEXT, `updated_at` INTEGER, tokenize=icu, content=`chathistory`)");
        // Stale entries are removed BEFORE the row changes because FTS4 reads the old text back
        // from the content table to learn which terms to delete. Running this after the change
        // would leave orphaned terms in the index.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chathistory_fts_BEFORE_UPDATE BEFORE UPDATE ON `chathistory` BEGIN DELETE FROM `chathistory_fts` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chathistory_fts_BEFORE_DELETE BEFORE DELETE ON `chathistory` BEGIN DELETE FROM `chathistory_fts` WHERE `docid`=OLD.`rowid`; END");
        // The AFTER triggers add the row again under the same docid with its new values, which
        // completes the delete-then-insert pair for updates.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chathistory_fts_AFTER_UPDATE AFTER UPDATE ON `chathistory` BEGIN INSERT INTO `chathistory_fts`(`docid`, `cid`, `content`, `updated_at`) VALUES (NEW.`rowid`, NEW.`cid`, NEW.`content`, NEW.`updated_at`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chathistory_fts_AFTER_INSERT AFTER INSERT ON `chathistory` BEGIN INSERT INTO `chathistory_fts`(`docid`, `cid`, `content`, `updated_at`) VALUES (NEW.`rowid`, NEW.`cid`, NEW.`content`, NEW.`updated_at`); END");
        // Unlike chathistory, rowid here is NOT NULL with no AUTOINCREMENT, so callers supply the
        // contact key themselves.
        db.execSQL("CREATE TABLE IF NOT EXISTS `contact` (`rowid` INTEGER NOT NULL, `avatar` TEXT, `nick` TEXT, `note` TEXT, `signature` TEXT, `firstChar` TEXT, `sex` INTEGER, `description` TEXT, `voice` TEXT, `helloText` TEXT, `talk` INTEGER NOT NULL, `creatorId` INTEGER, `creatorNick` TEXT, `content` TEXT, `lastcheck` INTEGER, `seq` INTEGER, `aiseq` INTEGER, PRIMARY KEY(`rowid`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_firstChar` ON `contact` (`firstChar`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_seq` ON `contact` (`seq`)");
        // Uses the same external-content arrangement as chathistory_fts but indexes only
        // contact.content. Its triggers follow the same delete-before, insert-after order.
        db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS `contact_fts` USING FTS4(`content` TEXT, tokenize=icu, content=`contact`)");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_BEFORE_UPDATE BEFORE UPDATE ON `contact` BEGIN DELETE FROM `contact_fts` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_BEFORE_DELETE BEFORE DELETE ON `contact` BEGIN DELETE FROM `contact_fts` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_AFTER_UPDATE AFTER UPDATE ON `contact` BEGIN INSERT INTO `contact_fts`(`docid`, `content`) VALUES (NEW.`rowid`, NEW.`content`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_AFTER_INSERT AFTER INSERT ON `contact` BEGIN INSERT INTO `contact_fts`(`docid`, `content`) VALUES (NEW.`rowid`, NEW.`content`); END");
        db.execSQL("CREATE TABLE IF NOT EXISTS `chatsession` (`rowid` INTEGER NOT NULL, `avatar` TEXT, `nick` TEXT, `lastMsg` TEXT, `top` INTEGER NOT NULL, `unread` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`rowid`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_chatsession_updated_at` ON `chatsession` (`updated_at`)");
        // This single-row table stores the identity hash. If it differs from the hash given to
        // RoomOpenHelper, the stored schema is treated as different on the next open.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '36b99d12217a3d688c3b84d2958947bb')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs when Room falls back to a destructive migration. Dropping each base table also
        // drops its triggers, and the registered callbacks are then told the data was wiped.
        db.execSQL("DROP TABLE IF EXISTS `chathistory`");
        db.execSQL("DROP TABLE IF EXISTS `chathistory_fts`");
        db.execSQL("DROP TABLE IF EXISTS `contact`");
        db.execSQL("DROP TABLE IF EXISTS `contact_fts`");
        db.execSQL("DROP TABLE IF EXISTS `chatsession`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Runs after createAllTables on a brand-new file, so callbacks that seed data find the
        // full schema in place.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase and the invalidation tracker are set before any user callback runs, so a
        // callback that queries or registers observers already has a working database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops the room_fts_content_sync_ triggers before migrations run, so that table rewrites
        // inside a migration don't fire them against half-migrated FTS tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Recreates the same eight triggers that createAllTables makes. IF NOT EXISTS keeps this
        // harmless when a migration has already restored some of them.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chathistory_fts_BEFORE_UPDATE BEFORE UPDATE ON `chathistory` BEGIN DELETE FROM `chathistory_fts` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chathistory_fts_BEFORE_DELETE BEFORE DELETE ON `chathistory` BEGIN DELETE FROM `chathistory_fts` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chathistory_fts_AFTER_UPDATE AFTER UPDATE ON `chathistory` BEGIN INSERT INTO `chathistory_fts`(`docid`, `cid`, `content`, `updated_at`) VALUES (NEW.`rowid`, NEW.`cid`, NEW.`content`, NEW.`updated_at`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_chathistory_fts_AFTER_INSERT AFTER INSERT ON `chathistory` BEGIN INSERT INTO `chathistory_fts`(`docid`, `cid`, `content`, `updated_at`) VALUES (NEW.`rowid`, NEW.`cid`, NEW.`content`, NEW.`updated_at`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_BEFORE_UPDATE BEFORE UPDATE ON `contact` BEGIN DELETE FROM `contact_fts` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_BEFORE_DELETE BEFORE DELETE ON `contact` BEGIN DELETE FROM `contact_fts` WHERE `docid`=OLD.`rowid`; END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_AFTER_UPDATE AFTER UPDATE ON `contact` BEGIN INSERT INTO `contact_fts`(`docid`, `content`) VALUES (NEW.`rowid`, NEW.`content`); END");
        db.execSQL("CREATE TRIGGER IF NOT EXISTS room_fts_content_sync_contact_fts_AFTER_INSERT AFTER INSERT ON `contact` BEGIN INSERT INTO `contact_fts`(`docid`, `content`) VALUES (NEW.`rowid`, NEW.`content`); END");
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each table's expected shape is built here and compared with TableInfo.read, in a fixed
        // order: chathistory, chathistory_fts, contact, contact_fts, chatsession. The first
        // mismatch returns a failure whose message prints both layouts, and that makes the open
        // fail.
        final HashMap<String, TableInfo.Column> _columnsChathistory = new HashMap<String, TableInfo.Column>(10);
        // Column arguments are name, affinity, not-null flag, primary key position (1 for the key,
        // 0 otherwise), default value and origin. Not-null is false here because the key is a
        // boxed Long.
        _columnsChathistory.put("rowid", new TableInfo.Column("rowid", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChathistory.put("cid", new TableInfo.Column("cid", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChathistory.put("sender", new TableInfo.Column("sender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChathistory.put("senderid", new TableInfo.Column("senderid", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChathistory.put("mediatype", new TableInfo.Column("mediatype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChathistory.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChathistory.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // status and updated_at are primitives in the entity, so they must be NOT NULL in the
        // file; an existing column without NOT NULL fails the check.
        _columnsChathistory.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChathistory.put("ui", new TableInfo.Column("ui", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChathistory.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChathistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChathistory = new HashSet<TableInfo.Index>(1);
        // Index name, columns and sort orders must match exactly, here (cid ASC, rowid ASC). A
        // missing or reordered index counts as a mismatch.
        _indicesChathistory.add(new TableInfo.Index("index_chathistory_cid_rowid", false, Arrays.asList("cid", "rowid"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoChathistory = new TableInfo("chathistory", _columnsChathistory, _foreignKeysChathistory, _indicesChathistory);
        final TableInfo _existingChathistory = TableInfo.read(db, "chathistory");
        if (!_infoChathistory.equals(_existingChathistory)) {
          return new RoomOpenHelper.ValidationResult(false, "chathistory(com.talbeto.common.db.ChatHistory).\n"
                  + " Expected:\n" + _infoChathistory + "\n"
                  + " Found:\n" + _existingChathistory);
        }
        // FTS tables are compared by column set and creation options rather than by TableInfo, so
        // a changed tokenizer or content option also fails validation.
        final HashSet<String> _columnsChathistoryFts = new HashSet<String>(4);
        _columnsChathistoryFts.add("cid");
        _columnsChathistoryFts.add("content");
        _columnsChathistoryFts.add("updated_at");
        final FtsTableInfo _infoChathistoryFts = new FtsTableInfo("chathistory_fts", _columnsChathistoryFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `chathistory_fts` USING FTS4(`cid` INTEGER, `content` TEXT, `updated_at` INTEGER, tokenize=icu, content=`chathistory`)");
        final FtsTableInfo _existingChathistoryFts = FtsTableInfo.read(db, "chathistory_fts");
        if (!_infoChathistoryFts.equals(_existingChathistoryFts)) {
          return new RoomOpenHelper.ValidationResult(false, "chathistory_fts(com.talbeto.common.db.ChatHistoryFts).\n"
                  + " Expected:\n" + _infoChathistoryFts + "\n"
                  + " Found:\n" + _existingChathistoryFts);
        }
        final HashMap<String, TableInfo.Column> _columnsContact = new HashMap<String, TableInfo.Column>(17);
        // This key is NOT NULL, matching contact's CREATE TABLE, unlike the chathistory key.
        _columnsContact.put("rowid", new TableInfo.Column("rowid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("nick", new TableInfo.Column("nick", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("signature", new TableInfo.Column("signature", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("firstChar", new TableInfo.Column("firstChar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("sex", new TableInfo.Column("sex", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("voice", new TableInfo.Column("voice", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("helloText", new TableInfo.Column("helloText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("talk", new TableInfo.Column("talk", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("creatorId", new TableInfo.Column("creatorId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("creatorNick", new TableInfo.Column("creatorNick", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("lastcheck", new TableInfo.Column("lastcheck", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("seq", new TableInfo.Column("seq", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContact.put("aiseq", new TableInfo.Column("aiseq", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContact = new HashSet<TableInfo.Index>(2);
        _indicesContact.add(new TableInfo.Index("index_contact_firstChar", false, Arrays.asList("firstChar"), Arrays.asList("ASC")));
        _indicesContact.add(new TableInfo.Index("index_contact_seq", false, Arrays.asList("seq"), Arrays.asList("ASC")));
        final TableInfo _infoContact = new TableInfo("contact", _columnsContact, _foreignKeysContact, _indicesContact);
        final TableInfo _existingContact = TableInfo.read(db, "contact");
        if (!_infoContact.equals(_existingContact)) {
          return new RoomOpenHelper.ValidationResult(false, "contact(com.talbeto.common.db.Contact).\n"
                  + " Expected:\n" + _infoContact + "\n"
                  + " Found:\n" + _existingContact);
        }
        final HashSet<String> _columnsContactFts = new HashSet<String>(2);
        _columnsContactFts.add("content");
        final FtsTableInfo _infoContactFts = new FtsTableInfo("contact_fts", _columnsContactFts, "CREATE VIRTUAL TABLE IF NOT EXISTS `contact_fts` USING FTS4(`content` TEXT, tokenize=icu, content=`contact`)");
        final FtsTableInfo _existingContactFts = FtsTableInfo.read(db, "contact_fts");
        if (!_infoContactFts.equals(_existingContactFts)) {
          return new RoomOpenHelper.ValidationResult(false, "contact_fts(com.talbeto.common.db.ContactFts).\n"
                  + " Expected:\n" + _infoContactFts + "\n"
                  + " Found:\n" + _existingContactFts);
        }
        final HashMap<String, TableInfo.Column> _columnsChatsession = new HashMap<String, TableInfo.Column>(7);
        _columnsChatsession.put("rowid", new TableInfo.Column("rowid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatsession.put("avatar", new TableInfo.Column("avatar", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatsession.put("nick", new TableInfo.Column("nick", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatsession.put("lastMsg", new TableInfo.Column("lastMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatsession.put("top", new TableInfo.Column("top", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatsession.put("unread", new TableInfo.Column("unread", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChatsession.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChatsession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChatsession = new HashSet<TableInfo.Index>(1);
        _indicesChatsession.add(new TableInfo.Index("index_chatsession_updated_at", false, Arrays.asList("updated_at"), Arrays.asList("ASC")));
        final TableInfo _infoChatsession = new TableInfo("chatsession", _columnsChatsession, _foreignKeysChatsession, _indicesChatsession);
        final TableInfo _existingChatsession = TableInfo.read(db, "chatsession");
        if (!_infoChatsession.equals(_existingChatsession)) {
          return new RoomOpenHelper.ValidationResult(false, "chatsession(com.talbeto.common.db.ChatSession).\n"
                  + " Expected:\n" + _infoChatsession + "\n"
                  + " Found:\n" + _existingChatsession);
        }
        // Reached only when all five tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "36b99d12217a3d688c3b84d2958947bb", "ad4758c068f3c639d4cc3bf5e334e686");
    // The helper takes the file name from the configuration and the callback built above, so
    // create, upgrade and open events for that file all go through the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Maps each FTS table to its content table, so an observer of an FTS table also tracks writes
    // to the table its text comes from.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(2);
    _shadowTablesMap.put("chathistory_fts", "chathistory");
    _shadowTablesMap.put("contact_fts", "contact");
    // No views are declared, so the view map is empty.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These five names are the tables that observers may register for.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chathistory","chathistory_fts","contact","contact_fts","chatsession");
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread unless main-thread queries were allowed, because
    // it deletes every row and may vacuum.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so a failure partway through leaves every table
      // unchanged. The FTS tables are also emptied explicitly.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `chathistory`");
      _db.execSQL("DELETE FROM `chathistory_fts`");
      _db.execSQL("DELETE FROM `contact`");
      _db.execSQL("DELETE FROM `contact_fts`");
      _db.execSQL("DELETE FROM `chatsession`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint copies logged pages into the main file,
      // and VACUUM then shrinks it. VACUUM is skipped while an outer transaction is still open,
      // because SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Lists, for each DAO, the converter classes its implementation needs, so that Room can check
    // when the database is built that matching instances were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChatHistoryDao.class, ChatHistoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContactDao.class, ContactDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChatSessionDao.class, ChatSessionDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Returns an empty set because the single auto migration needs no spec class.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Supplies the automatic step that upgrades a version 2 file to the version 3 schema declared
    // above.
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new AppDb_AutoMigration_2_3_Impl());
    return _autoMigrations;
  }

  @Override
  public ChatHistoryDao chatHistoryDao() {
    // Double-checked lazy init: once the field is set, the unlocked read returns it at once. The
    // second check inside the lock stops two threads that both saw null from each building a DAO.
    if (_chatHistoryDao != null) {
      return _chatHistoryDao;
    } else {
      synchronized(this) {
        if(_chatHistoryDao == null) {
          _chatHistoryDao = new ChatHistoryDao_Impl(this);
        }
        return _chatHistoryDao;
      }
    }
  }

  @Override
  public ContactDao contactDao() {
    // Uses the same double-checked pattern as chatHistoryDao, locking on this database instance.
    if (_contactDao != null) {
      return _contactDao;
    } else {
      synchronized(this) {
        if(_contactDao == null) {
          _contactDao = new ContactDao_Impl(this);
        }
        return _contactDao;
      }
    }
  }

  @Override
  public ChatSessionDao chatSessionDao() {
    // Uses the same double-checked pattern, so every caller shares one ChatSessionDao_Impl.
    if (_chatSessionDao != null) {
      return _chatSessionDao;
    } else {
      synchronized(this) {
        if(_chatSessionDao == null) {
          _chatSessionDao = new ChatSessionDao_Impl(this);
        }
        return _chatSessionDao;
      }
    }
  }
}
