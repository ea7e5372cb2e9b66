/*
 * Room database that hands out the data access objects for contacts, chat history and chat
 * sessions.
 */
package com.talbeto.common.db;

import androidx.room.RoomDatabase;

public abstract class AppDb extends RoomDatabase {
    public abstract ContactDao contactDao();

    public abstract ChatHistoryDao chatHistoryDao();

    public abstract ChatSessionDao chatSessionDao();
}
