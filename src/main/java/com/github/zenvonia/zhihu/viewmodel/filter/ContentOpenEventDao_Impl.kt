/*
 * Implements ContentOpenEventDao over content_open_events. Each opening is appended as its own
 * row, a lookup builds its IN list to fit the given ids, and rows older than a cutoff are deleted.
 * Writes run on a writable connection inside a transaction, and reads run read-only without one.
 * Each statement is closed in a finally block.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ContentOpenEventDao_Impl(
    __db: RoomDatabase,
) : ContentOpenEventDao {
    private val __db: RoomDatabase

    /**
     * Built once in init; its INSERT OR ABORT makes a conflicting insert throw instead of
     * replacing a row.
     */
    private val __insertAdapterOfContentOpenEvent: EntityInsertAdapter<ContentOpenEvent>

    init {
        this.__db = __db
        this.__insertAdapterOfContentOpenEvent = object : EntityInsertAdapter<ContentOpenEvent>() {
            // nullif turns an id of 0 into NULL, so every event gets a new row.
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `content_open_events` (`id`,`contentType`,`contentId`,`questionId`,`openFrom`,`openedAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

            // A missing questionId is bound as SQL NULL, and the other fields are bound directly
            // in column order.
            protected override fun bind(statement: SQLiteStatement, entity: ContentOpenEvent) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.contentType)
                statement.bindText(3, entity.contentId)
                val _tmpQuestionId: Long? = entity.questionId
                if (_tmpQuestionId == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindLong(4, _tmpQuestionId)
                }
                statement.bindText(5, entity.openFrom)
                statement.bindLong(6, entity.openedAt)
            }
        }
    }

    /**
     * insertAndReturnId gives the rowid of the new row, which is the id SQLite generated for it.
     */
    public override suspend fun insert(event: ContentOpenEvent): Long = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfContentOpenEvent.insertAndReturnId(_connection, event)
    }

    /**
     * The SQL is built on each call because the number of placeholders depends on contentIds.size.
     */
    public override suspend fun getOpenedContentIds(contentType: String, contentIds: List<String>, excludedFrom: String): List<String> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT DISTINCT contentId FROM content_open_events WHERE contentType = ? AND contentId IN (")
        val _inputSize: Int = contentIds.size
        // One placeholder per id; an empty list gives IN (), which matches nothing.
        appendPlaceholders(_stringBuilder, _inputSize)
        // For example, ids [a, b] give "IN (?,?)", and excludedFrom then binds at position 4.
        _stringBuilder.append(") AND openFrom != ?")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, contentType)
                // Position 1 holds contentType, so the ids take positions 2 through size + 1.
                _argIndex = 2
                for (_item: String in contentIds) {
                    _stmt.bindText(_argIndex, _item)
                    _argIndex++
                }
                // After the loop, _argIndex points one past the last id, which is where the final
                // openFrom placeholder sits.
                _stmt.bindText(_argIndex, excludedFrom)
                val _result: MutableList<String> = mutableListOf<String>()
                while (_stmt.step()) {
                    val _item_1: String
                    _item_1 = _stmt.getText(0)
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * The comparison is strict, so events whose openedAt equals before are kept.
     */
    public override suspend fun deleteOpenedBefore(before: Long): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM content_open_events WHERE openedAt < ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, before)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
