/*
 * Stores pass rows in the passes table of a Room database and reads them back as PassEntity
 * objects. The constructor builds four reusable statements over the shared database: an
 * insert-or-replace, a delete by serial number, a full update keyed by serial number, and a delete
 * of every row. Each write method wraps its statement in a transaction that is marked successful
 * only after the statement returns, so a thrown error leaves endTransaction to roll the work back.
 * Both read methods run the same SELECT and map each cursor row field by field, one once per call
 * and one again each time the passes table changes while its LiveData is observed.
 */
package re.notifica.database.dao;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import re.notifica.database.converter.DateConverter;
import re.notifica.database.converter.JSONObjectConverter;
import re.notifica.database.entity.PassEntity;

/**
 * Holds one adapter per kind of write, all created in the constructor against the same
 * RoomDatabase, so every method below shares that database's connection and transaction state.
 */
public final class PassDao_Impl implements PassDao {
    private final RoomDatabase db;
    private final EntityDeletionOrUpdateAdapter<PassEntity> deletionAdapterOfPassEntity;
    private final EntityInsertionAdapter<PassEntity> insertionAdapterOfPassEntity;
    /**
     * Unlike the adapters, this statement takes no entity, so deleteAll must acquire it and hand
     * it back itself.
     */
    private final SharedSQLiteStatement preparedStmtOfDeleteAll;
    private final EntityDeletionOrUpdateAdapter<PassEntity> updateAdapterOfPassEntity;

    public PassDao_Impl(RoomDatabase database) {
        this.db = database;
        // Each bind call fills the nine placeholders of the INSERT below by position, so the order
        // of the bind calls has to match the column list in createQuery; adding a column means
        // adding both a bind and a placeholder at the same index.
        this.insertionAdapterOfPassEntity = new EntityInsertionAdapter<PassEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PassEntity passEntity) {
                // Every nullable field goes through the same test: a null value is bound as SQL
                // NULL instead of being passed to a typed bind method.
                if (passEntity.getSerialNumber() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, passEntity.getSerialNumber());
                }
                // The JSON object is stored as the text JSONObjectConverter produces, and a null
                // result from it is written as NULL.
                String passJson = JSONObjectConverter.toString(passEntity.getPassJSON());
                if (passJson == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, passJson);
                }
                // The Boolean is stored as an integer: true binds 1, false binds 0 and null binds
                // NULL, so all three states survive the round trip.
                Integer voidedInt = passEntity.getVoided() == null ? null : passEntity.getVoided() ? 1 : 0;
                if (voidedInt == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, voidedInt);
                }
                // Dates go in as the Long that DateConverter.toTimestamp gives back; slots 4, 8
                // and 9 all use it, so the three date columns share one encoding.
                Long timestamp = DateConverter.toTimestamp(passEntity.getRelevanceDateTimestamp());
                if (timestamp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, timestamp);
                }
                // max_distance is the only value bound with bindDouble here; a pass with no
                // distance gets NULL, not 0.
                if (passEntity.getMaxDistance() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, passEntity.getMaxDistance());
                }
                if (passEntity.getGroupingIdentifier() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, passEntity.getGroupingIdentifier());
                }
                if (passEntity.getType() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, passEntity.getType());
                }
                Long timestamp2 = DateConverter.toTimestamp(passEntity.getExpirationDateTimestamp());
                if (timestamp2 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, timestamp2);
                }
                Long timestamp3 = DateConverter.toTimestamp(passEntity.getLastUpdatedTimestamp());
                if (timestamp3 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, timestamp3);
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE means a row that clashes on a unique or primary key constraint is
                // removed and this one written in its place, so insert also serves as an upsert.
                return "INSERT OR REPLACE INTO `passes` (`serial_number`,`pass_json`,`voided`,`relevance_date_timestamp`,`max_distance`,`grouping_identifier`,`pass_type`,`expiration_date_timestamp`,`last_updated_timestamp`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        // Binds only the serial number, since deletion matches rows by that column alone; the rest
        // of the entity is ignored.
        this.deletionAdapterOfPassEntity = new EntityDeletionOrUpdateAdapter<PassEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PassEntity passEntity) {
                if (passEntity.getSerialNumber() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, passEntity.getSerialNumber());
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `passes` WHERE `serial_number` = ?";
            }
        };
        // Binds the same nine values as the insert, then the serial number once more as the tenth
        // placeholder for the WHERE clause.
        this.updateAdapterOfPassEntity = new EntityDeletionOrUpdateAdapter<PassEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PassEntity passEntity) {
                if (passEntity.getSerialNumber() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, passEntity.getSerialNumber());
                }
                String passJson = JSONObjectConverter.toString(passEntity.getPassJSON());
                if (passJson == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, passJson);
                }
                Integer voidedInt = passEntity.getVoided() == null ? null : passEntity.getVoided() ? 1 : 0;
                if (voidedInt == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, voidedInt);
                }
                Long timestamp = DateConverter.toTimestamp(passEntity.getRelevanceDateTimestamp());
                if (timestamp == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindLong(4, timestamp);
                }
                if (passEntity.getMaxDistance() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, passEntity.getMaxDistance());
                }
                if (passEntity.getGroupingIdentifier() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, passEntity.getGroupingIdentifier());
                }
                if (passEntity.getType() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, passEntity.getType());
                }
                Long timestamp2 = DateConverter.toTimestamp(passEntity.getExpirationDateTimestamp());
                if (timestamp2 == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindLong(8, timestamp2);
                }
                Long timestamp3 = DateConverter.toTimestamp(passEntity.getLastUpdatedTimestamp());
                if (timestamp3 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindLong(9, timestamp3);
                }
                // Because the WHERE key and the new serial_number come from the same getter, an
                // update can never move a row to a different serial number; changing one takes a
                // delete followed by an insert.
                if (passEntity.getSerialNumber() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, passEntity.getSerialNumber());
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint clash fail the statement and throw, which leaves
                // update without calling setTransactionSuccessful, so its transaction rolls back.
                return "UPDATE OR ABORT `passes` SET `serial_number` = ?,`pass_json` = ?,`voided` = ?,`relevance_date_timestamp` = ?,`max_distance` = ?,`grouping_identifier` = ?,`pass_type` = ?,`expiration_date_timestamp` = ?,`last_updated_timestamp` = ? WHERE `serial_number` = ?";
            }
        };
        // Shared so that repeated deleteAll calls reuse one compiled statement while it is free.
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM passes";
            }
        };
    }

    /**
     * Empty because both converters are invoked through static calls here, so no converter
     * instances need to be supplied to this DAO.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public int delete(PassEntity passEntity) {
        // Guards against running this blocking call from inside a suspending transaction; the
        // delete then runs in its own transaction.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handle returns the number of rows removed: 1 when a row has this serial number, 0
            // when none does, and also 0 for a null serial number, since SQL's = NULL matches
            // nothing.
            int handle = this.deletionAdapterOfPassEntity.handle(passEntity) + 0;
            this.db.setTransactionSuccessful();
            return handle;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        this.db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction opens and released in finally after it
        // ends, so it goes back to the shared pool even when the delete throws.
        SupportSQLiteStatement statement = this.preparedStmtOfDeleteAll.acquire();
        this.db.beginTransaction();
        try {
            // Returns the count of removed rows; an already empty table gives 0.
            int rows = statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return rows;
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfDeleteAll.release(statement);
        }
    }

    @Override
    public LiveData<List<PassEntity>> getLivePasses() {
        // The SELECT has no placeholders, so the 0 passed to acquire is its bind argument count.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM passes", 0);
        // The tracker reruns the callable whenever the passes table is invalidated while the
        // LiveData is active, and false means each rerun is not wrapped in a transaction.
        return this.db.getInvalidationTracker().createLiveData(new String[]{"passes"}, false, new Callable<List<PassEntity>>() {
            // call() may run many times on the same query object. Each run closes only its cursor,
            // and the query itself is released here, once the callable is no longer
            // reachable.
            protected void finalize() {
                query.release();
            }

            @Override
            public List<PassEntity> call() throws Exception {
                Boolean voided;
                Cursor cursor = DBUtil.query(PassDao_Impl.this.db, query, false, null);
                try {
                    // Columns are looked up by name once per cursor; getColumnIndexOrThrow throws
                    // if any is missing, so a schema without one of these columns fails at once
                    // rather than reading the wrong field.
                    int serialNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serial_number");
                    int passJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pass_json");
                    int voidedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "voided");
                    int relevanceDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "relevance_date_timestamp");
                    int maxDistanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "max_distance");
                    int groupingIdentifierIndex = CursorUtil.getColumnIndexOrThrow(cursor, "grouping_identifier");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pass_type");
                    int expirationDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expiration_date_timestamp");
                    int lastUpdatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_updated_timestamp");
                    // Sized to the row count up front; an empty table yields an empty list, never
                    // null.
                    ArrayList<PassEntity> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        PassEntity passEntity = new PassEntity();
                        passEntity.setSerialNumber(cursor.isNull(serialNumberIndex) ? null : cursor.getString(serialNumberIndex));
                        passEntity.setPassJSON(JSONObjectConverter.toJSONObject(cursor.isNull(passJsonIndex) ? null : cursor.getString(passJsonIndex)));
                        // Reading mirrors the bind: NULL stays null, 0 becomes false and any other
                        // value becomes true, so a stored 2 would read as true.
                        Integer voidedInt = cursor.isNull(voidedIndex) ? null : cursor.getInt(voidedIndex);
                        if (voidedInt == null) {
                            voided = null;
                        } else {
                            voided = voidedInt != 0;
                        }
                        passEntity.setVoided(voided);
                        // Date columns are read as a Long, or null when NULL, and turned back into
                        // dates by DateConverter.toDate, the reverse of the encoding used at bind
                        // time.
                        passEntity.setRelevanceDateTimestamp(DateConverter.toDate(cursor.isNull(relevanceDateIndex) ? null : cursor.getLong(relevanceDateIndex)));
                        passEntity.setMaxDistance(cursor.isNull(maxDistanceIndex) ? null : cursor.getDouble(maxDistanceIndex));
                        passEntity.setGroupingIdentifier(cursor.isNull(groupingIdentifierIndex) ? null : cursor.getString(groupingIdentifierIndex));
                        passEntity.setType(cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex));
                        passEntity.setExpirationDateTimestamp(DateConverter.toDate(cursor.isNull(expirationDateIndex) ? null : cursor.getLong(expirationDateIndex)));
                        passEntity.setLastUpdatedTimestamp(DateConverter.toDate(cursor.isNull(lastUpdatedIndex) ? null : cursor.getLong(lastUpdatedIndex)));
                        arrayList.add(passEntity);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    @Override
    public List<PassEntity> getPasses() {
        Boolean voided;
        // Same SELECT and row mapping as the LiveData callable, but run once and blocking the
        // caller until every row is read.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM passes", 0);
        this.db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            int serialNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "serial_number");
            int passJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pass_json");
            int voidedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "voided");
            int relevanceDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "relevance_date_timestamp");
            int maxDistanceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "max_distance");
            int groupingIdentifierIndex = CursorUtil.getColumnIndexOrThrow(cursor, "grouping_identifier");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pass_type");
            int expirationDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expiration_date_timestamp");
            int lastUpdatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_updated_timestamp");
            ArrayList<PassEntity> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PassEntity passEntity = new PassEntity();
                passEntity.setSerialNumber(cursor.isNull(serialNumberIndex) ? null : cursor.getString(serialNumberIndex));
                passEntity.setPassJSON(JSONObjectConverter.toJSONObject(cursor.isNull(passJsonIndex) ? null : cursor.getString(passJsonIndex)));
                Integer voidedInt = cursor.isNull(voidedIndex) ? null : cursor.getInt(voidedIndex);
                if (voidedInt == null) {
                    voided = null;
                } else {
                    voided = voidedInt != 0;
                }
                passEntity.setVoided(voided);
                passEntity.setRelevanceDateTimestamp(DateConverter.toDate(cursor.isNull(relevanceDateIndex) ? null : cursor.getLong(relevanceDateIndex)));
                passEntity.setMaxDistance(cursor.isNull(maxDistanceIndex) ? null : cursor.getDouble(maxDistanceIndex));
                passEntity.setGroupingIdentifier(cursor.isNull(groupingIdentifierIndex) ? null : cursor.getString(groupingIdentifierIndex));
                passEntity.setType(cursor.isNull(typeIndex) ? null : cursor.getString(typeIndex));
                passEntity.setExpirationDateTimestamp(DateConverter.toDate(cursor.isNull(expirationDateIndex) ? null : cursor.getLong(expirationDateIndex)));
                passEntity.setLastUpdatedTimestamp(DateConverter.toDate(cursor.isNull(lastUpdatedIndex) ? null : cursor.getLong(lastUpdatedIndex)));
                arrayList.add(passEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            // Here the query serves a single read, so it is released right after the cursor is
            // closed, rather than in a finalizer.
            query.release();
        }
    }

    @Override
    public long insert(PassEntity passEntity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Returns the SQLite row id of the written row, not its serial number; with OR REPLACE
            // a replaced row is deleted and reinserted, so its row id can change.
            long insertAndReturnId = this.insertionAdapterOfPassEntity.insertAndReturnId(passEntity);
            this.db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int update(PassEntity passEntity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Returns the rows changed: 0 when no row has the entity's serial number, in which
            // case nothing is written and the transaction still commits.
            int handle = this.updateAdapterOfPassEntity.handle(passEntity) + 0;
            this.db.setTransactionSuccessful();
            return handle;
        } finally {
            this.db.endTransaction();
        }
    }
}
