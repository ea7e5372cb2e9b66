/*
 * Moves the Room database from schema version 2 to version 3 by adding two columns to the
 * chathistory full-text table and rebuilding the chathistory, chatsession and contact tables. Each
 * rebuild creates a temporary table with the new layout, copies the shared columns, drops the old
 * table, renames the new one and then recreates its indexes.
 */
package com.talbeto.common.db;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The auto migration from schema {@link AppDb} version 2 to
 * schema version 3.  Note that this implementation will not handle all previous migrations
 */
class AppDb_AutoMigration_2_3_Impl extends Migration {
  public AppDb_AutoMigration_2_3_Impl() {
    // The pair tells Room that this step takes a database stored at version 2 to version 3.
    super(2, 3);
  }

  @Override
  public void migrate(SupportSQLiteDatabase db) {
    // Both new full-text columns allow NULL, so existing rows need no values.
    db.execSQL("ALTER TABLE `chathistory_fts` ADD COLUMN `updated_at` INTEGER DEFAULT NULL");
    db.execSQL("ALTER TABLE `chathistory_fts` ADD COLUMN `cid` INTEGER DEFAULT NULL");
    // SQLite cannot change column definitions in place, so each table is rebuilt by copying,
    // dropping and renaming, and the copy must run before the drop or the rows are lost.
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_chathistory` (`rowid` INTEGER PRIMARY KEY AUTOINCREMENT, `cid` INTEGER, `sender` TEXT, `senderid` INTEGER, `mediatype` TEXT, `content` TEXT, `path` TEXT, `status` INTEGER NOT NULL, `ui` TEXT, `updated_at` INTEGER NOT NULL)");
    // senderid is left out of the copy list, so it is NULL in every migrated row.
    db.execSQL("INSERT INTO `_new_chathistory` (`path`,`ui`,`updated_at`,`sender`,`mediatype`,`content`,`rowid`,`cid`,`status`) SELECT `path`,`ui`,`updated_at`,`sender`,`mediatype`,`content`,`rowid`,`cid`,`status` FROM `chathistory`");
    db.execSQL("DROP TABLE `chathistory`");
    db.execSQL("ALTER TABLE `_new_chathistory` RENAME TO `chathistory`");
    // Dropping the old table also dropped its indexes, so they are created again on the renamed
    // table.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_chathistory_cid_rowid` ON `chathistory` (`cid`, `rowid`)");
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_chatsession` (`rowid` INTEGER NOT NULL, `avatar` TEXT, `nick` TEXT, `lastMsg` TEXT, `top` INTEGER NOT NULL, `unread` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`rowid`))");
    db.execSQL("INSERT INTO `_new_chatsession` (`nick`,`top`,`updated_at`,`unread`,`lastMsg`,`avatar`,`rowid`) SELECT `nick`,`top`,`updated_at`,`unread`,`lastMsg`,`avatar`,`rowid` FROM `chatsession`");
    db.execSQL("DROP TABLE `chatsession`");
    db.execSQL("ALTER TABLE `_new_chatsession` RENAME TO `chatsession`");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_chatsession_updated_at` ON `chatsession` (`updated_at`)");
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_contact` (`rowid` INTEGER NOT NULL, `avatar` TEXT, `nick` TEXT, `note` TEXT, `signature` TEXT, `firstChar` TEXT, `sex` INTEGER, `description` TEXT, `voice` TEXT, `helloText` TEXT, `talk` INTEGER NOT NULL, `creatorId` INTEGER, `creatorNick` TEXT, `content` TEXT, `lastcheck` INTEGER, `seq` INTEGER, `aiseq` INTEGER, PRIMARY KEY(`rowid`))");
    // lastcheck and aiseq are not copied, so they start as NULL for existing contacts.
    db.execSQL("INSERT INTO `_new_contact` (`firstChar`,`voice`,`note`,`signature`,`sex`,`creatorId`,`description`,`avatar`,`helloText`,`content`,`rowid`,`nick`,`creatorNick`,`talk`,`seq`) SELECT `firstChar`,`voice`,`note`,`signature`,`sex`,`creatorId`,`description`,`avatar`,`helloText`,`content`,`rowid`,`nick`,`creatorNick`,`talk`,`seq` FROM `contact`");
    db.execSQL("DROP TABLE `contact`");
    db.execSQL("ALTER TABLE `_new_contact` RENAME TO `contact`");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_firstChar` ON `contact` (`firstChar`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_contact_seq` ON `contact` (`seq`)");
  }
}
