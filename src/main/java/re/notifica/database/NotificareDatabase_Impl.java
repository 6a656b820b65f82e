/*
 * Builds the SQLite side of the passes database in the form Room expects. It provides an open
 * helper that creates one passes table keyed on serial_number plus Room's master table, an
 * invalidation tracker that watches passes, and a PassDao made on first use. Room calls
 * createOpenHelper and createInvalidationTracker while building the database. The open callback
 * then records the opened connection and starts change tracking, which clearAllTables and passDao
 * rely on.
 */
package re.notifica.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import re.notifica.database.dao.PassDao;
import re.notifica.database.dao.PassDao_Impl;

/**
 * The database's implementation in the form that Room's compiler gives it (beside PassDao_Impl).
 */
public final class NotificareDatabase_Impl extends NotificareDatabase {
    /**
     * Written into room_master_table when tables are created, and given to RoomOpenHelper as both
     * the identity hash and the legacy hash, so Room can compare it with the value stored in a
     * file it opens.
     */
    private static final String IDENTITY_HASH = "notificare-passes-1";

    /**
     * Volatile so that the unlocked first read in passDao sees a fully built instance published by
     * another thread.
     */
    private volatile PassDao _passDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The delegate is given schema version 1, and getAutoMigrations supplies no migrations.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `passes` (`serial_number` TEXT NOT NULL, `pass_json` TEXT, `voided` INTEGER, `relevance_date_timestamp` INTEGER, `max_distance` REAL, `grouping_identifier` TEXT, `pass_type` TEXT, `expiration_date_timestamp` INTEGER, `last_updated_timestamp` INTEGER, PRIMARY KEY(`serial_number`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room keeps the identity hash in the row with id 42; INSERT OR REPLACE keeps that
                // a single row if the tables are created again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `passes`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the open connection in RoomDatabase's field and hooks change tracking
                // onto it.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, IDENTITY_HASH, IDENTITY_HASH);
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(openCallback)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Only the passes table is tracked, with no shadow tables or views, so writes to passes
        // are what its observers are told of.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "passes");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the delete does disk work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete commits only if setTransactionSuccessful is reached; if execSQL throws,
            // endTransaction in the finally block ends the transaction without committing.
            super.beginTransaction();
            db.execSQL("DELETE FROM `passes`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> converters = new HashMap<>();
        // Lists the type converters that PassDao_Impl reports needing, keyed on the DAO interface.
        converters.put(PassDao.class, PassDao_Impl.getRequiredConverters());
        return converters;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        return new ArrayList<>();
    }

    @Override
    public PassDao passDao() {
        // This is double-checked locking: once the field is set the lock is skipped, and the
        // second check inside the lock makes sure at most one PassDao_Impl is made per database.
        if (_passDao != null) {
            return _passDao;
        }
        synchronized (this) {
            if (_passDao == null) {
                _passDao = new PassDao_Impl(this);
            }
            return _passDao;
        }
    }
}
