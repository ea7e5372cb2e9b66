/*
 * Result row for ContactDao.queryFtsWithSnippet, holding the snippet text alongside basic contact
 * fields.
 */
package com.talbeto.common.db;

import androidx.room.ColumnInfo;

public class ContactWithSnippet {
    @ColumnInfo(name = "rowid")
    public Long id;
    public String avatar;
    public String nick;
    public String note;
    public String snippet;
}
