/*
 * Stores purchase records in the purchases table of a Room database, deleting and updating them by
 * the _id column, and reads them back as PurchaseEntity objects. The constructor prepares an
 * insert-or-replace, a delete by id, a full update by id and a delete of all rows, and each write
 * method runs its statement inside a transaction that commits only once the statement has
 * returned. Deletion also takes a whole list in one transaction, so either every matching row goes
 * or, on an error, none does. Reads map each row column by column, either once or, through
 * LiveData, again whenever the purchases table changes.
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
import re.notifica.database.entity.PurchaseEntity;

public final class PurchaseDao_Impl implements PurchaseDao {
    private final RoomDatabase db;
    private final EntityDeletionOrUpdateAdapter<PurchaseEntity> deletionAdapterOfPurchaseEntity;
    private final EntityInsertionAdapter<PurchaseEntity> insertionAdapterOfPurchaseEntity;
    private final SharedSQLiteStatement preparedStmtOfDeleteAll;
    private final EntityDeletionOrUpdateAdapter<PurchaseEntity> updateAdapterOfPurchaseEntity;

    public PurchaseDao_Impl(RoomDatabase database) {
        this.db = database;
        // The five bind calls follow the column order of the INSERT below; transaction_json is
        // already a String on the entity, so unlike time and verified it is bound without
        // conversion.
        this.insertionAdapterOfPurchaseEntity = new EntityInsertionAdapter<PurchaseEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PurchaseEntity purchaseEntity) {
                // Each nullable field is bound as SQL NULL when null rather than passed to a typed
                // bind method.
                if (purchaseEntity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, purchaseEntity.getId());
                }
                if (purchaseEntity.getTransactionJSON() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, purchaseEntity.getTransactionJSON());
                }
                Long timestamp = DateConverter.toTimestamp(purchaseEntity.getTime());
                // The Long from DateConverter.toTimestamp is written to time, or NULL when it is
                // null.
                if (timestamp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, timestamp);
                }
                if (purchaseEntity.getProductId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, purchaseEntity.getProductId());
                }
                // verified is stored as 1, 0 or NULL for true, false and null; an entity with
                // verified false binds 0 into slot 5.
                Integer verifiedInt = purchaseEntity.getVerified() == null ? null : purchaseEntity.getVerified() ? 1 : 0;
                if (verifiedInt == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, verifiedInt);
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE lets insert overwrite a row that clashes on a unique or primary key
                // constraint instead of failing.
                return "INSERT OR REPLACE INTO `purchases` (`_id`,`transaction_json`,`time`,`product_id`,`verified`) VALUES (?,?,?,?,?)";
            }
        };
        // Used by both delete and deletePurchases; only the id is bound, so two entities with the
        // same id delete the same row.
        this.deletionAdapterOfPurchaseEntity = new EntityDeletionOrUpdateAdapter<PurchaseEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PurchaseEntity purchaseEntity) {
                if (purchaseEntity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, purchaseEntity.getId());
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `purchases` WHERE `_id` = ?";
            }
        };
        this.updateAdapterOfPurchaseEntity = new EntityDeletionOrUpdateAdapter<PurchaseEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, PurchaseEntity purchaseEntity) {
                if (purchaseEntity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, purchaseEntity.getId());
                }
                // The update binds the same five values as the insert, in the same order.
                if (purchaseEntity.getTransactionJSON() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, purchaseEntity.getTransactionJSON());
                }
                Long timestamp = DateConverter.toTimestamp(purchaseEntity.getTime());
                if (timestamp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, timestamp);
                }
                if (purchaseEntity.getProductId() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, purchaseEntity.getProductId());
                }
                Integer verifiedInt = purchaseEntity.getVerified() == null ? null : purchaseEntity.getVerified() ? 1 : 0;
                if (verifiedInt == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, verifiedInt);
                }
                // The sixth placeholder repeats the id for the WHERE clause, so the row updated is
                // the one whose _id equals the entity's id, and the id itself is rewritten
                // unchanged.
                if (purchaseEntity.getId() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, purchaseEntity.getId());
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT turns a constraint clash into an exception, so update skips
                // setTransactionSuccessful and its transaction rolls back.
                return "UPDATE OR ABORT `purchases` SET `_id` = ?,`transaction_json` = ?,`time` = ?,`product_id` = ?,`verified` = ? WHERE `_id` = ?";
            }
        };
        // Reused across deleteAll calls; deleteAll acquires it and must release it itself.
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM purchases";
            }
        };
    }

    /**
     * Empty since DateConverter is only called statically here.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public int delete(PurchaseEntity purchaseEntity) {
        // Fails fast if called from a suspending transaction, then wraps the single delete in its
        // own transaction.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Returns 1 when a row with this id existed and 0 otherwise, including for a null id,
            // which SQL's = NULL never matches.
            int handle = this.deletionAdapterOfPurchaseEntity.handle(purchaseEntity) + 0;
            this.db.setTransactionSuccessful();
            return handle;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int deleteAll() {
        this.db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in finally after it ends, so the shared
        // statement returns even if the delete throws.
        SupportSQLiteStatement statement = this.preparedStmtOfDeleteAll.acquire();
        this.db.beginTransaction();
        try {
            int rows = statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return rows;
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfDeleteAll.release(statement);
        }
    }

    @Override
    public int deletePurchases(List<PurchaseEntity> list) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // handleMultiple runs the delete once per list element inside this single transaction
            // and sums the counts: for ids a, b and an unknown c it returns 2. An empty list
            // returns 0, and a failure part way leaves no row deleted because the transaction is
            // never marked successful.
            int handleMultiple = this.deletionAdapterOfPurchaseEntity.handleMultiple(list) + 0;
            this.db.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public LiveData<List<PurchaseEntity>> getLivePurchases() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM purchases", 0);
        // Rows are re-read whenever the purchases table is invalidated while the LiveData is
        // observed; false keeps each read outside a transaction.
        return this.db.getInvalidationTracker().createLiveData(new String[]{"purchases"}, false, new Callable<List<PurchaseEntity>>() {
            // Every rerun reuses this query object. Only the cursor is closed per run, and the
            // query is released here at finalization.
            protected void finalize() {
                query.release();
            }

            @Override
            public List<PurchaseEntity> call() throws Exception {
                Boolean verified;
                Cursor cursor = DBUtil.query(PurchaseDao_Impl.this.db, query, false, null);
                try {
                    // Indexes are resolved by name once per cursor and throw if a column is
                    // absent, rather than silently reading a different column.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int transactionJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "transaction_json");
                    int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
                    int productIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "product_id");
                    int verifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verified");
                    // Sized to the cursor's row count, so an empty table gives an empty, not null,
                    // list.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        PurchaseEntity purchaseEntity = new PurchaseEntity();
                        purchaseEntity.setId(cursor.isNull(idIndex) ? null : cursor.getString(idIndex));
                        purchaseEntity.setTransactionJSON(cursor.isNull(transactionJsonIndex) ? null : cursor.getString(transactionJsonIndex));
                        // time comes back through DateConverter.toDate from the stored Long, or
                        // from null when the column is NULL.
                        purchaseEntity.setTime(DateConverter.toDate(cursor.isNull(timeIndex) ? null : cursor.getLong(timeIndex)));
                        purchaseEntity.setProductId(cursor.isNull(productIdIndex) ? null : cursor.getString(productIdIndex));
                        // NULL reads as null, 0 as false and any other number as true, matching
                        // the 1 and 0 the adapters write.
                        Integer verifiedInt = cursor.isNull(verifiedIndex) ? null : cursor.getInt(verifiedIndex);
                        if (verifiedInt == null) {
                            verified = null;
                        } else {
                            verified = verifiedInt != 0;
                        }
                        purchaseEntity.setVerified(verified);
                        arrayList.add(purchaseEntity);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }
        });
    }

    /**
     * This is a single read on the calling thread, so the query is released in the finally block
     * straight after the cursor is closed.
     */
    @Override
    public List<PurchaseEntity> getPurchases() {
        Boolean verified;
        // Same query and mapping as the LiveData callable, run once and blocking the caller.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM purchases", 0);
        this.db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.db, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int transactionJsonIndex = CursorUtil.getColumnIndexOrThrow(cursor, "transaction_json");
            int timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int productIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "product_id");
            int verifiedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "verified");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                PurchaseEntity purchaseEntity = new PurchaseEntity();
                purchaseEntity.setId(cursor.isNull(idIndex) ? null : cursor.getString(idIndex));
                purchaseEntity.setTransactionJSON(cursor.isNull(transactionJsonIndex) ? null : cursor.getString(transactionJsonIndex));
                purchaseEntity.setTime(DateConverter.toDate(cursor.isNull(timeIndex) ? null : cursor.getLong(timeIndex)));
                purchaseEntity.setProductId(cursor.isNull(productIdIndex) ? null : cursor.getString(productIdIndex));
                Integer verifiedInt = cursor.isNull(verifiedIndex) ? null : cursor.getInt(verifiedIndex);
                if (verifiedInt == null) {
                    verified = null;
                } else {
                    verified = verifiedInt != 0;
                }
                purchaseEntity.setVerified(verified);
                arrayList.add(purchaseEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public long insert(PurchaseEntity purchaseEntity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Returns the SQLite row id, not the purchase id; a replaced row is deleted and
            // written again, so its row id can differ from before.
            long insertAndReturnId = this.insertionAdapterOfPurchaseEntity.insertAndReturnId(purchaseEntity);
            this.db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int update(PurchaseEntity purchaseEntity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // Returns 1 if a row with this id was rewritten and 0 if none exists; a 0 still
            // commits, since nothing was written.
            int handle = this.updateAdapterOfPurchaseEntity.handle(purchaseEntity) + 0;
            this.db.setTransactionSuccessful();
            return handle;
        } finally {
            this.db.endTransaction();
        }
    }
}
