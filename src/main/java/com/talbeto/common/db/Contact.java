/*
 * Room entity for a contact, stored in table contact with indexes on firstChar and seq; ContactFts
 * indexes its content column for search.
 */
package com.talbeto.common.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = "contact", indices = {@Index(value = {"firstChar"}), @Index(value = {"seq"})})
public class Contact {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "rowid")
    public Long id;
    public String avatar;
    public String nick;
    public String note;
    public String signature;
    public String firstChar;
    public Integer sex;
    public String description;
    public String voice;
    public String helloText;
    public boolean talk;
    public Integer creatorId;
    public String creatorNick;
    public String content;
    public Long lastcheck;
    public Long seq;
    public Long aiseq;

    public Contact() {}

    // note if set, else nick; never null
    public String getShowNick() {
        // An empty note counts as unset: note "" with nick "Tutor" gives "Tutor", and when both
        // are null the result is "".
        if (note != null && !note.isEmpty()) {
            return note;
        }
        return nick == null ? "" : nick;
    }
}
