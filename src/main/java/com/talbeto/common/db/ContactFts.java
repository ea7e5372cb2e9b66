package com.talbeto.common.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Fts4;
import androidx.room.PrimaryKey;

/**
 * FTS4 table over Contact's content column, using the icu tokenizer; as an external content table,
 * it reads its text from contact and joins on rowid.
 */
@Fts4(tokenizer = "icu", contentEntity = Contact.class)
@Entity(tableName = "contact_fts")
public class ContactFts {
    @PrimaryKey
    @ColumnInfo(name = "rowid")
    public Long id;
    public String content;
}
