package re.notifica.database.dao;

import a1.b_2;
import a1.c_2;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.d0_2;
import androidx.room.h0_2;
import androidx.room.l0_2;
import androidx.room.r_2;
import androidx.room.s_2;

import c1.n_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import re.notifica.database.converter.DateConverter;
import re.notifica.database.entity.PurchaseEntity;

/**
 * Access to the `purchases` table. It keeps the same transaction pattern as the pass table, plus a
 * batch delete.
 */
public final class PurchaseDao_Impl implements PurchaseDao {
    private final d0_2 db;
    private final r_2<PurchaseEntity> deletionAdapterOfPurchaseEntity;
    private final s_2<PurchaseEntity> insertionAdapterOfPurchaseEntity;
    private final l0_2 preparedStmtOfDeleteAll;
    private final r_2<PurchaseEntity> updateAdapterOfPurchaseEntity;

    public PurchaseDao_Impl(d0_2 database) {
        this.db = database;
        // Positions 1 to 5 follow the column list of the INSERT in createQuery. Keep the two in
        // step.
        this.insertionAdapterOfPurchaseEntity = new s_2<PurchaseEntity>(database) {
            @Override
            public void bind(n_2 statement, PurchaseEntity purchaseEntity) {
                if (purchaseEntity.getId() == null) {
                    statement.G1(1);
                } else {
                    statement.N0(1, purchaseEntity.getId());
                }
                // transaction_json is stored as the entity's string unchanged, with no JSON
                // conversion in either direction.
                if (purchaseEntity.getTransactionJSON() == null) {
                    statement.G1(2);
                } else {
                    statement.N0(2, purchaseEntity.getTransactionJSON());
                }
                Long timestamp = DateConverter.toTimestamp(purchaseEntity.getTime());
                if (timestamp == null) {
                    statement.G1(3);
                } else {
                    statement.e1(3, timestamp.longValue());
                }
                if (purchaseEntity.getProductId() == null) {
                    statement.G1(4);
                } else {
                    statement.N0(4, purchaseEntity.getProductId());
                }
                // verified is stored as 1 or 0, and a null stays distinct from false. On reading,
                // any non-zero value counts as true.
                Integer indexToInt = purchaseEntity.getVerified() == null ? null : Integer.valueOf(purchaseEntity.getVerified().booleanValue() ? 1 : 0);
                if (indexToInt == null) {
                    statement.G1(5);
                } else {
                    statement.e1(5, indexToInt.intValue());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE lets a purchase saved again with a clashing key overwrite the earlier
                // row instead of failing.
                return "INSERT OR REPLACE INTO `purchases` (`_id`,`transaction_json`,`time`,`product_id`,`verified`) VALUES (?,?,?,?,?)";
            }
        };
        // Deletion uses `_id` only. The other fields of the entity do not affect which row is
        // removed.
        this.deletionAdapterOfPurchaseEntity = new r_2<PurchaseEntity>(database) {
            @Override
            public void bind(n_2 statement, PurchaseEntity purchaseEntity) {
                if (purchaseEntity.getId() == null) {
                    statement.G1(1);
                } else {
                    statement.N0(1, purchaseEntity.getId());
                }
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `purchases` WHERE `_id` = ?";
            }
        };
        this.updateAdapterOfPurchaseEntity = new r_2<PurchaseEntity>(database) {
            @Override
            public void bind(n_2 statement, PurchaseEntity purchaseEntity) {
                if (purchaseEntity.getId() == null) {
                    statement.G1(1);
                } else {
                    statement.N0(1, purchaseEntity.getId());
                }
                if (purchaseEntity.getTransactionJSON() == null) {
                    statement.G1(2);
                } else {
                    statement.N0(2, purchaseEntity.getTransactionJSON());
                }
                Long timestamp = DateConverter.toTimestamp(purchaseEntity.getTime());
                if (timestamp == null) {
                    statement.G1(3);
                } else {
                    statement.e1(3, timestamp.longValue());
                }
                if (purchaseEntity.getProductId() == null) {
                    statement.G1(4);
                } else {
                    statement.N0(4, purchaseEntity.getProductId());
                }
                Integer indexToInt = purchaseEntity.getVerified() == null ? null : Integer.valueOf(purchaseEntity.getVerified().booleanValue() ? 1 : 0);
                if (indexToInt == null) {
                    statement.G1(5);
                } else {
                    statement.e1(5, indexToInt.intValue());
                }
                // Position 6 repeats the `_id` from position 1 for the WHERE clause. An update
                // therefore rewrites the row with the entity's own id and cannot change that id.
                if (purchaseEntity.getId() == null) {
                    statement.G1(6);
                } else {
                    statement.N0(6, purchaseEntity.getId());
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT turns a constraint conflict into an exception, which leaves the
                // surrounding transaction uncommitted.
                return "UPDATE OR ABORT `purchases` SET `_id` = ?,`transaction_json` = ?,`time` = ?,`product_id` = ?,`verified` = ? WHERE `_id` = ?";
            }
        };
        this.preparedStmtOfDeleteAll = new l0_2(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM purchases";
            }
        };
    }

    /**
     * No converter has to be supplied from outside, because DateConverter is called statically.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public int delete(PurchaseEntity purchaseEntity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // If the delete throws, the finally block ends the transaction without it being marked
            // successful.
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
        // The statement is returned in the finally block after endTransaction, so it is handed
        // back even when the delete throws.
        n_2 statement = this.preparedStmtOfDeleteAll.acquire();
        this.db.beginTransaction();
        try {
            int rows = statement.I();
            this.db.setTransactionSuccessful();
            return rows;
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfDeleteAll.release(statement);
        }
    }

    /**
     * The whole list is deleted inside one transaction. If any delete throws, none of them are
     * committed.
     */
    @Override
    public int deletePurchases(List<PurchaseEntity> list) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            int handleMultiple = this.deletionAdapterOfPurchaseEntity.handleMultiple(list) + 0;
            this.db.setTransactionSuccessful();
            return handleMultiple;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public LiveData<List<PurchaseEntity>> getLivePurchases() {
        final h0_2 query = h0_2.d("SELECT * FROM purchases", 0);
        // The list is reloaded only when `purchases` is reported as changed.
        return this.db.getInvalidationTracker().e(new String[]{"purchases"}, false, new Callable<List<PurchaseEntity>>() {
            // Every rerun reuses this query object. Only the cursor is closed per run, and the
            // query goes to g() here at finalization.
            protected void finalize() {
                query.g();
            }

            @Override
            public List<PurchaseEntity> call() throws Exception {
                Boolean verified;
                Cursor cursor = c_2.b(PurchaseDao_Impl.this.db, query, false, null);
                try {
                    // Indexes are resolved by column name, so the order of columns from SELECT *
                    // is irrelevant.
                    int idIndex = b_2.e(cursor, "_id");
                    int transactionJsonIndex = b_2.e(cursor, "transaction_json");
                    int timeIndex = b_2.e(cursor, "time");
                    int productIdIndex = b_2.e(cursor, "product_id");
                    int verifiedIndex = b_2.e(cursor, "verified");
                    // An empty table gives an empty list.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        PurchaseEntity purchaseEntity = new PurchaseEntity();
                        purchaseEntity.setId(cursor.isNull(idIndex) ? null : cursor.getString(idIndex));
                        purchaseEntity.setTransactionJSON(cursor.isNull(transactionJsonIndex) ? null : cursor.getString(transactionJsonIndex));
                        // A NULL time column becomes a null date, not the epoch.
                        purchaseEntity.setTime(DateConverter.toDate(cursor.isNull(timeIndex) ? null : Long.valueOf(cursor.getLong(timeIndex))));
                        purchaseEntity.setProductId(cursor.isNull(productIdIndex) ? null : cursor.getString(productIdIndex));
                        Integer verifiedInt = cursor.isNull(verifiedIndex) ? null : Integer.valueOf(cursor.getInt(verifiedIndex));
                        if (verifiedInt == null) {
                            verified = null;
                        } else {
                            verified = Boolean.valueOf(verifiedInt.intValue() != 0);
                        }
                        purchaseEntity.setVerified(verified);
                        arrayList.add(purchaseEntity);
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed even when reading a row throws.
                    cursor.close();
                }
            }
        });
    }

    /**
     * This is a single read on the calling thread, so the query goes to g() in the finally block
     * straight after the cursor is closed.
     */
    @Override
    public List<PurchaseEntity> getPurchases() {
        Boolean verified;
        h0_2 query = h0_2.d("SELECT * FROM purchases", 0);
        this.db.assertNotSuspendingTransaction();
        Cursor cursor = c_2.b(this.db, query, false, null);
        try {
            int idIndex = b_2.e(cursor, "_id");
            int transactionJsonIndex = b_2.e(cursor, "transaction_json");
            int timeIndex = b_2.e(cursor, "time");
            int productIdIndex = b_2.e(cursor, "product_id");
            int verifiedIndex = b_2.e(cursor, "verified");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                PurchaseEntity purchaseEntity = new PurchaseEntity();
                purchaseEntity.setId(cursor.isNull(idIndex) ? null : cursor.getString(idIndex));
                purchaseEntity.setTransactionJSON(cursor.isNull(transactionJsonIndex) ? null : cursor.getString(transactionJsonIndex));
                purchaseEntity.setTime(DateConverter.toDate(cursor.isNull(timeIndex) ? null : Long.valueOf(cursor.getLong(timeIndex))));
                purchaseEntity.setProductId(cursor.isNull(productIdIndex) ? null : cursor.getString(productIdIndex));
                Integer verifiedInt = cursor.isNull(verifiedIndex) ? null : Integer.valueOf(cursor.getInt(verifiedIndex));
                if (verifiedInt == null) {
                    verified = null;
                } else {
                    verified = Boolean.valueOf(verifiedInt.intValue() != 0);
                }
                purchaseEntity.setVerified(verified);
                arrayList.add(purchaseEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.g();
        }
    }

    @Override
    public long insert(PurchaseEntity purchaseEntity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            long insertAndReturnId = this.insertionAdapterOfPurchaseEntity.insertAndReturnId(purchaseEntity);
            this.db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * The returned count is 0 when no row has the entity's `_id`.
     */
    @Override
    public int update(PurchaseEntity purchaseEntity) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            int handle = this.updateAdapterOfPurchaseEntity.handle(purchaseEntity) + 0;
            this.db.setTransactionSuccessful();
            return handle;
        } finally {
            this.db.endTransaction();
        }
    }
}
