package re.notifica.database;

import androidx.room.RoomDatabase;

import re.notifica.database.dao.PassDao;

/**
 * The library's database: the wallet's passes.
 */
public abstract class NotificareDatabase extends RoomDatabase {
    public abstract PassDao passDao();
}
