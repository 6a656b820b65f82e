/*
 * Reads and writes rows of the `inbox` table through Room for the InboxItemDao interface. The
 * constructor prepares one insert, one delete and one update adapter plus two shared bulk
 * statements, all tied to the same RoomDatabase. Each write method wraps its statement in a
 * transaction and first checks that no suspending transaction is active. Entity fields are
 * converted on the way in and out: Booleans to 1, 0 or NULL, Dates through DateConverter, and the
 * notification through NotificareNotificationConverter as text. All three queries share one filter
 * that keeps only rows that have an item_id, are not hidden and have not expired; they return the
 * rows once, as LiveData, or as a LiveData count that is re-run whenever `inbox` changes.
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
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import re.notifica.database.converter.DateConverter;
import re.notifica.database.converter.NotificareNotificationConverter;
import re.notifica.database.entity.InboxItemEntity;

@SuppressWarnings({"unchecked", "deprecation"})
public final class InboxItemDao_Impl implements InboxItemDao {
  // Shared by every adapter and statement below, so all of them run on its connection and inside
  // its transactions.
  private final RoomDatabase database;

  // Binds all seven columns; on a conflict the existing row is replaced instead of the insert
  // failing.
  private final EntityInsertionAdapter<InboxItemEntity> insertionAdapter;

  // Matches rows only by `_id`, so every other field of the passed entity is ignored when
  // deleting.
  private final EntityDeletionOrUpdateAdapter<InboxItemEntity> deletionAdapter;

  // Rewrites every column of the row whose `_id` matches; the abort conflict rule makes a
  // constraint violation fail the statement.
  private final EntityDeletionOrUpdateAdapter<InboxItemEntity> updateAdapter;

  // Takes no arguments and is reused across calls through acquire and release.
  private final SharedSQLiteStatement updateAllStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public InboxItemDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<InboxItemEntity>(database) {
      @Override
      public String createQuery() {
        // The seven placeholders follow the column order, which the bind indexes 1 to 7 below must
        // match.
        return "INSERT OR REPLACE INTO `inbox` (`_id`,`item_id`,`notification_json`,`status`,`timestamp`,`expires`,`visible`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, InboxItemEntity value) {
        // Each parameter is bound explicitly because bindString rejects null; a null field becomes
        // SQL NULL instead.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getItemId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getItemId());
        }
        String _tmp;
        // The converter's text form of the notification is stored; a null result is stored as
        // NULL.
        _tmp = NotificareNotificationConverter.toString(value.getNotification());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        Integer _tmp_1;
        // Tri-state Boolean: true is bound as 1, false as 0 and null as NULL, so a read can
        // restore null exactly.
        if (value.getStatus() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getStatus() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        Long _tmp_2;
        // Both timestamp and expires go through DateConverter, so the expiry filter in the queries
        // compares values in its units.
        _tmp_2 = DateConverter.toTimestamp(value.getTimestamp());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_2);
        }
        Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.getExpires());
        if (_tmp_3 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_3);
        }
        final Integer _tmp_4;
        // A NULL visible is later treated as shown by the queries, the same as 1.
        if (value.getVisible() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.getVisible() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_4);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<InboxItemEntity>(database) {
      @Override
      public String createQuery() {
        // An `_id` with no matching row deletes nothing and raises no error.
        return "DELETE FROM `inbox` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, InboxItemEntity value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<InboxItemEntity>(database) {
      @Override
      public String createQuery() {
        // Eight placeholders: the first seven set the columns and the eighth selects the row by
        // its current `_id`.
        return "UPDATE OR ABORT `inbox` SET `_id` = ?,`item_id` = ?,`notification_json` = ?,`status` = ?,`timestamp` = ?,`expires` = ?,`visible` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, InboxItemEntity value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getId());
        }
        if (value.getItemId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getItemId());
        }
        String _tmp;
        _tmp = NotificareNotificationConverter.toString(value.getNotification());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp);
        }
        Integer _tmp_1;
        if (value.getStatus() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getStatus() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp_1);
        }
        Long _tmp_2;
        _tmp_2 = DateConverter.toTimestamp(value.getTimestamp());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_2);
        }
        Long _tmp_3;
        _tmp_3 = DateConverter.toTimestamp(value.getExpires());
        if (_tmp_3 == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp_3);
        }
        final Integer _tmp_4;
        if (value.getVisible() == null) {
          _tmp_4 = null;
        } else {
          _tmp_4 = value.getVisible() ? 1 : 0;
        }
        if (_tmp_4 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_4);
        }
        // Index 8 is the WHERE key; it uses the same id as index 1, so the row's key is never
        // changed. A null id matches no row, because `_id = NULL` is never true.
        if (value.getId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, value.getId());
        }
      }
    };
    this.updateAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Sets status to 1 on every row, including hidden and expired ones.
        final String _query = "UPDATE inbox SET status=1";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes every row, including hidden and expired ones.
        final String _query = "DELETE FROM inbox";
        return _query;
      }
    };
  }

  // Empty because the converters are called as static methods rather than supplied as instances.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final InboxItemEntity item) {
    // Fails fast if a suspending transaction is active, because this blocking call does not take
    // part in it.
    this.database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(item);
      // Marked successful only after the insert returns; if it throws, endTransaction rolls the
      // insert back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final InboxItemEntity item) {
    this.database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs the single-row DELETE for this entity inside the transaction.
      deletionAdapter.handle(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final InboxItemEntity item) {
    this.database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // An entity whose `_id` is not stored changes no row and raises no error.
      updateAdapter.handle(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateAll() {
    this.database.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in the finally after it ends, so the statement
    // is returned even when execution throws.
    final SupportSQLiteStatement _stmt = updateAllStatement.acquire();
    database.beginTransaction();
    try {
      // The number of changed rows is discarded.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      updateAllStatement.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    this.database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // Deletes all rows in one statement; the affected count is discarded.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public List<InboxItemEntity> getItems() {
    // Keeps rows with an item_id, with visible NULL or non-zero, and with no expiry or an expiry
    // later than now. Now is built as text: seconds from %s joined to the three millisecond digits
    // of %f. For example, at 12.345 seconds past the minute %f is "12.345", substr from position 4
    // is "345", and seconds "1700000000" become "1700000000345".
    final String _sql = "SELECT * FROM inbox WHERE item_id NOT NULL AND (visible IS NULL OR visible != 0) AND (expires IS NULL OR expires > strftime('%s', 'now')  || substr(strftime('%f','now'),4))";
    // Zero arguments, because the filter has no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.database.assertNotSuspendingTransaction();
    // Runs on the calling thread without a cancellation signal; the cursor must be closed in the
    // finally below.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up once by name, and the lookup throws if the column is absent,
      // so reading SELECT * does not depend on column order.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfNotificationJson = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_json");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      // Sized from the row count so the list does not grow while rows are added.
      final List<InboxItemEntity> _result = new ArrayList<InboxItemEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final InboxItemEntity _item;
        _item = new InboxItemEntity();
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _item.setId(_tmpId);
        final String _tmpItemId;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmpItemId = null;
        } else {
          _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
        }
        _item.setItemId(_tmpItemId);
        // A NULL JSON column is passed to the converter as null.
        _item.setNotification(NotificareNotificationConverter.toNotificareNotification(_cursor.isNull(_cursorIndexOfNotificationJson) ? null : _cursor.getString(_cursorIndexOfNotificationJson)));
        final Integer _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        }
        final Boolean _tmpStatus_1;
        // Any non-zero value reads as true and zero as false, matching the 1 and 0 the adapters
        // write; NULL stays null.
        _tmpStatus_1 = _tmpStatus == null ? null : _tmpStatus != 0;
        _item.setStatus(_tmpStatus_1);
        final Date _tmpTimestamp;
        // A NULL column is passed to DateConverter as null rather than read as 0 by getLong.
        _tmpTimestamp = DateConverter.toDate(_cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getLong(_cursorIndexOfTimestamp));
        _item.setTimestamp(_tmpTimestamp);
        final Date _tmpExpires;
        _tmpExpires = DateConverter.toDate(_cursor.isNull(_cursorIndexOfExpires) ? null : _cursor.getLong(_cursorIndexOfExpires));
        _item.setExpires(_tmpExpires);
        final Integer _tmpVisible;
        if (_cursor.isNull(_cursorIndexOfVisible)) {
          _tmpVisible = null;
        } else {
          _tmpVisible = _cursor.getInt(_cursorIndexOfVisible);
        }
        final Boolean _tmpVisible_1;
        _tmpVisible_1 = _tmpVisible == null ? null : _tmpVisible != 0;
        _item.setVisible(_tmpVisible_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released only after the cursor is closed, since the cursor was read from it.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<InboxItemEntity>> getLiveItems() {
    // Same filter as getItems, rebuilt for each LiveData instance.
    final String _sql = "SELECT * FROM inbox WHERE item_id NOT NULL AND (visible IS NULL OR visible != 0) AND (expires IS NULL OR expires > strftime('%s', 'now') || substr(strftime('%f','now'),4))";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable is run again each time the `inbox` table is invalidated while the LiveData is
    // active; false means it does not run inside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"inbox"}, false, new Callable<List<InboxItemEntity>>() {
      @Override
      public List<InboxItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfNotificationJson = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_json");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
          final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
          // Each run builds a new list, so observers receive a fresh list per change.
          final List<InboxItemEntity> _result = new ArrayList<InboxItemEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final InboxItemEntity _item;
            _item = new InboxItemEntity();
            final String _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getString(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpItemId;
            if (_cursor.isNull(_cursorIndexOfItemId)) {
              _tmpItemId = null;
            } else {
              _tmpItemId = _cursor.getString(_cursorIndexOfItemId);
            }
            _item.setItemId(_tmpItemId);
            _item.setNotification(NotificareNotificationConverter.toNotificareNotification(_cursor.isNull(_cursorIndexOfNotificationJson) ? null : _cursor.getString(_cursorIndexOfNotificationJson)));
            final Integer _tmpStatus;
            if (_cursor.isNull(_cursorIndexOfStatus)) {
              _tmpStatus = null;
            } else {
              _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            }
            final Boolean _tmpStatus_1;
            _tmpStatus_1 = _tmpStatus == null ? null : _tmpStatus != 0;
            _item.setStatus(_tmpStatus_1);
            final Date _tmpTimestamp;
            _tmpTimestamp = DateConverter.toDate(_cursor.isNull(_cursorIndexOfTimestamp) ? null : _cursor.getLong(_cursorIndexOfTimestamp));
            _item.setTimestamp(_tmpTimestamp);
            final Date _tmpExpires;
            _tmpExpires = DateConverter.toDate(_cursor.isNull(_cursorIndexOfExpires) ? null : _cursor.getLong(_cursorIndexOfExpires));
            _item.setExpires(_tmpExpires);
            final Integer _tmpVisible;
            if (_cursor.isNull(_cursorIndexOfVisible)) {
              _tmpVisible = null;
            } else {
              _tmpVisible = _cursor.getInt(_cursorIndexOfVisible);
            }
            final Boolean _tmpVisible_1;
            _tmpVisible_1 = _tmpVisible == null ? null : _tmpVisible != 0;
            _item.setVisible(_tmpVisible_1);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the query is kept because later runs reuse it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when this callable is garbage-collected, because every rerun
        // executes it.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Integer> getLiveCount(final Boolean status) {
    // Same filter as the item queries plus status=?; `item_ID` names the item_id column since
    // SQLite column names ignore case.
    final String _sql = "SELECT COUNT(*) FROM inbox WHERE item_ID NOT NULL AND (visible IS NULL OR visible != 0) AND (expires IS NULL OR expires > strftime('%s', 'now') || substr(strftime('%f','now'),4)) AND status=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    Integer _tmp;
    // A null status binds NULL, and `status=NULL` is never true, so the count is 0 for null; for
    // false, rows with a NULL status are not counted either.
    if (status == null) {
      _tmp = null;
    } else {
      _tmp = status ? 1 : 0;
    }
    if (_tmp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, _tmp);
    }
    // The bound query is shared by every run, so the status filter stays fixed for the life of
    // this LiveData.
    return database.getInvalidationTracker().createLiveData(new String[]{"inbox"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Integer _result;
          // COUNT(*) returns one row even when nothing matches, so the result is normally the
          // count and 0 when no row matches.
          if (_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the bound query stays alive for the next
          // one.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released when the callable is collected, as every rerun binds against this same query.
        _statement.release();
      }
    });
  }
}
