/*
 * Implements BlockedTopicDao over the blocked_topics table, whose primary key is topicId. Each
 * method runs its SQL through performSuspending on the shared __db. Writes run in a transaction;
 * reads run without one. Inserts reuse one INSERT OR REPLACE adapter built in init. Every query
 * prepares its own statement and closes it in finally. Besides listing, counting and deleting
 * topics, it offers a batch membership check that builds its IN clause at call time. It also has a
 * name lookup that throws when the topic is absent.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(
    "ArrayInDataClass",
    "EnumEntryName",
    "RemoveRedundantQualifierName",
    "UNCHECKED_CAST",
)
public class BlockedTopicDao_Impl(
    __db: RoomDatabase,
) : BlockedTopicDao {
    private val __db: RoomDatabase

    /**
     * Created in init and shared by every insertTopic call. Its bind positions 1 to 3 must match
     * the column order in createQuery.
     */
    private val __insertAdapterOfBlockedTopic: EntityInsertAdapter<BlockedTopic>

    init {
        this.__db = __db
        this.__insertAdapterOfBlockedTopic = object : EntityInsertAdapter<BlockedTopic>() {
            // Because topicId is the primary key, inserting an existing topicId replaces that row
            // instead of failing. The replacement also overwrites addedTime, which moves the topic
            // in getAllTopics ordering.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `blocked_topics` (`topicId`,`topicName`,`addedTime`) VALUES (?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: BlockedTopic) {
                statement.bindText(1, entity.topicId)
                statement.bindText(2, entity.topicName)
                statement.bindLong(3, entity.addedTime)
            }
        }
    }

    /**
     * Returns the SQLite rowid of the inserted row, using Room's insertAndReturnId, inside a write
     * transaction.
     */
    public override suspend fun insertTopic(topic: BlockedTopic): Long = performSuspending(
        db = __db,
        isReadOnly = false,
        inTransaction = true,
        block = { _connection: SQLiteConnection ->
            __insertAdapterOfBlockedTopic.insertAndReturnId(
                _connection,
                topic,
            )
        },
    )

    public override suspend fun getAllTopics(): List<BlockedTopic> {
        // Sorts most recently added first. Topics with equal addedTime have no guaranteed relative
        // order.
        val _sql: String = "SELECT * FROM blocked_topics ORDER BY addedTime DESC"
        return performSuspending(
            db = __db,
            isReadOnly = true,
            inTransaction = false,
            block = { _connection: SQLiteConnection ->
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    // Columns are resolved by name because SELECT * gives no fixed positions in
                    // code. If a column is missing, the call throws.
                    val _columnIndexOfTopicId: Int = getColumnIndexOrThrow(_stmt, "topicId")
                    val _columnIndexOfTopicName: Int = getColumnIndexOrThrow(_stmt, "topicName")
                    val _columnIndexOfAddedTime: Int = getColumnIndexOrThrow(_stmt, "addedTime")
                    val _result: MutableList<BlockedTopic> = mutableListOf<BlockedTopic>()
                    while (_stmt.step()) {
                        val _item: BlockedTopic
                        val _tmpTopicId: String
                        _tmpTopicId = _stmt.getText(_columnIndexOfTopicId)
                        val _tmpTopicName: String
                        _tmpTopicName = _stmt.getText(_columnIndexOfTopicName)
                        val _tmpAddedTime: Long
                        _tmpAddedTime = _stmt.getLong(_columnIndexOfAddedTime)
                        _item = BlockedTopic(_tmpTopicId, _tmpTopicName, _tmpAddedTime)
                        _result.add(_item)
                    }
                    _result
                } finally {
                    _stmt.close()
                }
            },
        )
    }

    public override suspend fun getTopicCount(): Int {
        // COUNT(*) always yields one row; the 0 branch covers only a result with no row. The value
        // is narrowed from long with toInt.
        val _sql: String = "SELECT COUNT(*) FROM blocked_topics"
        return performSuspending(
            db = __db,
            isReadOnly = true,
            inTransaction = false,
            block = { _connection: SQLiteConnection ->
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    val _result: Int
                    if (_stmt.step()) {
                        val _tmp: Int
                        _tmp = _stmt.getLong(0).toInt()
                        _result = _tmp
                    } else {
                        _result = 0
                    }
                    _result
                } finally {
                    _stmt.close()
                }
            },
        )
    }

    public override suspend fun isTopicBlocked(topicId: String): Boolean {
        // EXISTS returns 1 or 0, which maps to true or false. For example, a topicId absent from
        // the table gives 0, so the method returns false.
        val _sql: String = "SELECT EXISTS(SELECT 1 FROM blocked_topics WHERE topicId = ?)"
        return performSuspending(
            db = __db,
            isReadOnly = true,
            inTransaction = false,
            block = { _connection: SQLiteConnection ->
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, topicId)
                    val _result: Boolean
                    if (_stmt.step()) {
                        val _tmp: Int
                        _tmp = _stmt.getLong(0).toInt()
                        _result = _tmp != 0
                    } else {
                        _result = false
                    }
                    _result
                } finally {
                    _stmt.close()
                }
            },
        )
    }

    /**
     * Filters the given ids down to those present in the table. For example, input [a, b, c] with
     * only b blocked returns [b]. Results need not follow input order, and a duplicated input id
     * matches its row only once.
     */
    public override suspend fun getBlockedTopicIds(topicIds: List<String>): List<String> {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("SELECT topicId FROM blocked_topics WHERE topicId IN (")
        val _inputSize: Int = topicIds.size
        // The SQL is built per call because the number of placeholders depends on the list size.
        // For example, three ids give "IN (?,?,?)", and the loop below binds them to indices 1 to
        // 3.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        return performSuspending(
            db = __db,
            isReadOnly = true,
            inTransaction = false,
            block = { _connection: SQLiteConnection ->
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    for (_item: String in topicIds) {
                        _stmt.bindText(_argIndex, _item)
                        _argIndex++
                    }
                    val _result: MutableList<String> = mutableListOf<String>()
                    // Only topicId is selected, so column 0 is read directly without a name
                    // lookup.
                    while (_stmt.step()) {
                        val _item_1: String
                        _item_1 = _stmt.getText(0)
                        _result.add(_item_1)
                    }
                    _result
                } finally {
                    _stmt.close()
                }
            },
        )
    }

    public override suspend fun getTopicNameById(topicId: String): String {
        // Expects exactly one matching row. Callers unsure whether the topic exists should check
        // isTopicBlocked first.
        val _sql: String = "SELECT topicName FROM blocked_topics WHERE topicId = ?"
        return performSuspending(
            db = __db,
            isReadOnly = true,
            inTransaction = false,
            block = { _connection: SQLiteConnection ->
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, topicId)
                    val _result: String
                    if (_stmt.step()) {
                        val _tmp: String
                        _tmp = _stmt.getText(0)
                        _result = _tmp
                    } else {
                        // error throws IllegalStateException, so an unknown topicId fails the call
                        // instead of returning an empty or null name.
                        error("The query result was empty, but expected a single row to return a NON-NULL object of type 'kotlin.String'.")
                    }
                    _result
                } finally {
                    _stmt.close()
                }
            },
        )
    }

    public override suspend fun deleteTopicById(topicId: String) {
        // A topicId that matches no row deletes nothing and raises no error.
        val _sql: String = "DELETE FROM blocked_topics WHERE topicId = ?"
        return performSuspending(
            db = __db,
            isReadOnly = false,
            inTransaction = true,
            block = { _connection: SQLiteConnection ->
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, topicId)
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
            },
        )
    }

    public override suspend fun clearAllTopics() {
        // Deletes all rows in one statement inside a write transaction; the table itself remains.
        val _sql: String = "DELETE FROM blocked_topics"
        return performSuspending(
            db = __db,
            isReadOnly = false,
            inTransaction = true,
            block = { _connection: SQLiteConnection ->
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
            },
        )
    }

    public companion object {
        /**
         * Empty because blocked_topics holds only text and integer columns, which need no
         * converters.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
