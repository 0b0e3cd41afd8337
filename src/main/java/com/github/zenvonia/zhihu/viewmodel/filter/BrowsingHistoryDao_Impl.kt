/*
 * Implements BrowsingHistoryDao over the browsing_history table: it inserts entries keyed by
 * destinationKey, reads the key or JSON column newest first, deletes by key, trims the table to
 * the newest N rows and clears it. Every method runs its SQL through performSuspending. Writes get
 * a writable connection inside a transaction, and reads get a read-only connection with no
 * transaction. Each statement is prepared on the connection passed in, stepped, and closed in a
 * finally block, so it is released even when stepping throws. The insert adapter is built once in
 * init and reused by every insert.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class BrowsingHistoryDao_Impl(
    __db: RoomDatabase,
) : BrowsingHistoryDao {
    /**
     * The database given to the constructor; each method borrows a connection from it through
     * performSuspending.
     */
    private val __db: RoomDatabase

    /**
     * Holds the INSERT text and the binding order; it is created once in init and reused by every
     * call to insert.
     */
    private val __insertAdapterOfBrowsingHistoryEntry: EntityInsertAdapter<BrowsingHistoryEntry>

    init {
        this.__db = __db
        this.__insertAdapterOfBrowsingHistoryEntry = object : EntityInsertAdapter<BrowsingHistoryEntry>() {
            // nullif turns an id of 0 into NULL, so the database picks a new id. OR REPLACE deletes
            // a row holding the same destinationKey first, so the entry comes back with a new id
            // and browsedAt.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `browsing_history` (`id`,`destinationKey`,`destinationJson`,`browsedAt`) VALUES (nullif(?, 0),?,?,?)"

            // Binds in the column order of createQuery (id, destinationKey, destinationJson,
            // browsedAt), and positions start at 1.
            protected override fun bind(statement: SQLiteStatement, entity: BrowsingHistoryEntry) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.destinationKey)
                statement.bindText(3, entity.destinationJson)
                statement.bindLong(4, entity.browsedAt)
            }
        }
    }

    /**
     * The arguments false and true ask for a writable connection wrapped in a transaction.
     */
    public override suspend fun insert(entry: BrowsingHistoryEntry): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfBrowsingHistoryEntry.insert(_connection, entry)
    }

    /**
     * Shares queryStrings with getDestinationJsonNewestFirst; SQLite fixes no order among rows
     * with the same browsedAt.
     */
    public override suspend fun getDestinationsNewestFirst(): List<String> =
        queryStrings("SELECT destinationKey FROM browsing_history ORDER BY browsedAt DESC")

    public override suspend fun getDestinationJsonNewestFirst(): List<String> =
        queryStrings("SELECT destinationJson FROM browsing_history ORDER BY browsedAt DESC")

    /**
     * Runs a one-column text query read-only and outside a transaction, collecting column 0 of
     * each row in order; an empty table gives an empty list.
     */
    private suspend fun queryStrings(_sql: String): List<String> {
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: MutableList<String> = mutableListOf<String>()
                // step() returns false once the last row has been read, which ends the loop.
                while (_stmt.step()) {
                    _result.add(_stmt.getText(0))
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * An unknown key deletes nothing and raises no error.
     */
    public override suspend fun delete(destinationKey: String): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM browsing_history WHERE destinationKey = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, destinationKey)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * The subquery keeps the keys of the limit newest rows, and every other row is deleted. For
     * example, 5 rows with limit 3 lose the 2 oldest. A limit of 0 empties the table, and in
     * SQLite a negative LIMIT means no limit, so nothing is deleted.
     */
    public override suspend fun keepNewest(limit: Int): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM browsing_history WHERE destinationKey NOT IN (SELECT destinationKey FROM browsing_history ORDER BY browsedAt DESC LIMIT ?)"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, limit.toLong())
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Removes every row in one write transaction.
     */
    public override suspend fun clear(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM browsing_history"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Returns an empty list because every column is a Long or a String, so no type converters are
     * needed.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
