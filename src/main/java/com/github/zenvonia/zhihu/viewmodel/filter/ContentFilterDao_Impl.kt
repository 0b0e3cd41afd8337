/*
 * Implements ContentFilterDao by hand-written statements on content_view_records. Inserts go
 * through one reusable adapter, lookups map a row back into a ContentViewRecord column by column,
 * and both counts share countOf. Reads use performSuspending with a read-only connection and no
 * transaction, while writes use a writable connection inside a transaction. Every prepared
 * statement is closed in a finally block, so it is released even when stepping or reading throws.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ContentFilterDao_Impl(
    __db: RoomDatabase,
) : ContentFilterDao {
    private val __db: RoomDatabase

    /**
     * Built once in init; its INSERT OR REPLACE replaces the whole row for an existing id, so
     * every column, viewCount included, takes the new values.
     */
    private val __insertAdapterOfContentViewRecord: EntityInsertAdapter<ContentViewRecord>

    init {
        this.__db = __db
        this.__insertAdapterOfContentViewRecord = object : EntityInsertAdapter<ContentViewRecord>() {
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `content_view_records` (`id`,`targetType`,`targetId`,`viewCount`,`hasInteraction`,`firstViewTime`,`lastViewTime`,`lastInteractionTime`) VALUES (?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: ContentViewRecord) {
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.targetType)
                statement.bindText(3, entity.targetId)
                statement.bindLong(4, entity.viewCount.toLong())
                // SQLite has no boolean type, so true is stored as 1 and false as 0; the
                // interacted count relies on this.
                statement.bindLong(5, if (entity.hasInteraction) 1L else 0L)
                statement.bindLong(6, entity.firstViewTime)
                statement.bindLong(7, entity.lastViewTime)
                // A null lastInteractionTime is bound as SQL NULL instead of a number.
                val _tmpLastInteractionTime: Long? = entity.lastInteractionTime
                if (_tmpLastInteractionTime == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindLong(8, _tmpLastInteractionTime)
                }
            }
        }
    }

    public override suspend fun insertRecord(record: ContentViewRecord): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfContentViewRecord.insert(_connection, record)
    }

    /**
     * Resolves the column indices by name before stepping, so the mapping does not depend on the
     * order SELECT * returns; getColumnIndexOrThrow throws if a column is missing.
     */
    public override suspend fun getRecord(id: String): ContentViewRecord? {
        val _sql: String = "SELECT * FROM content_view_records WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, id)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTargetType: Int = getColumnIndexOrThrow(_stmt, "targetType")
                val _columnIndexOfTargetId: Int = getColumnIndexOrThrow(_stmt, "targetId")
                val _columnIndexOfViewCount: Int = getColumnIndexOrThrow(_stmt, "viewCount")
                val _columnIndexOfHasInteraction: Int = getColumnIndexOrThrow(_stmt, "hasInteraction")
                val _columnIndexOfFirstViewTime: Int = getColumnIndexOrThrow(_stmt, "firstViewTime")
                val _columnIndexOfLastViewTime: Int = getColumnIndexOrThrow(_stmt, "lastViewTime")
                val _columnIndexOfLastInteractionTime: Int = getColumnIndexOrThrow(_stmt, "lastInteractionTime")
                val _result: ContentViewRecord?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpTargetType: String
                    _tmpTargetType = _stmt.getText(_columnIndexOfTargetType)
                    val _tmpTargetId: String
                    _tmpTargetId = _stmt.getText(_columnIndexOfTargetId)
                    val _tmpViewCount: Int
                    // viewCount comes back as a Long, and toInt keeps only its low 32 bits.
                    _tmpViewCount = _stmt.getLong(_columnIndexOfViewCount).toInt()
                    val _tmpHasInteraction: Boolean
                    // Any nonzero stored value reads as true.
                    _tmpHasInteraction = _stmt.getLong(_columnIndexOfHasInteraction).toInt() != 0
                    val _tmpFirstViewTime: Long
                    _tmpFirstViewTime = _stmt.getLong(_columnIndexOfFirstViewTime)
                    val _tmpLastViewTime: Long
                    _tmpLastViewTime = _stmt.getLong(_columnIndexOfLastViewTime)
                    val _tmpLastInteractionTime: Long?
                    if (_stmt.isNull(_columnIndexOfLastInteractionTime)) {
                        _tmpLastInteractionTime = null
                    } else {
                        _tmpLastInteractionTime = _stmt.getLong(_columnIndexOfLastInteractionTime)
                    }
                    _result = ContentViewRecord(_tmpId, _tmpTargetType, _tmpTargetId, _tmpViewCount, _tmpHasInteraction, _tmpFirstViewTime, _tmpLastViewTime, _tmpLastInteractionTime)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Opens a read-only connection and hands it to countOf along with the SQL.
     */
    public override suspend fun getRecordCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM content_view_records"
        return performSuspending(__db, true, false) { _connection ->
            countOf(_connection, _sql)
        }
    }

    public override suspend fun getInteractedRecordCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM content_view_records WHERE hasInteraction = 1"
        return performSuspending(__db, true, false) { _connection ->
            countOf(_connection, _sql)
        }
    }

    /**
     * Deletes every record inside a write transaction.
     */
    public override suspend fun clearAllRecords(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM content_view_records"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Runs on the connection the caller already holds, so it stays inside that caller's read-only
     * block. It returns the single value of the COUNT query, converted from Long to Int.
     */
    private fun countOf(_connection: SQLiteConnection, _sql: String): Int {
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            // COUNT(*) returns exactly one row, 0 for an empty table.
            return if (_stmt.step()) _stmt.getLong(0).toInt() else 0
        } finally {
            _stmt.close()
        }
    }

    /**
     * Returns an empty list because the entity uses only String, Int, Boolean and Long columns.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
