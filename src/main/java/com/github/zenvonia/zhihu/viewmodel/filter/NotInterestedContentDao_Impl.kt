/*
 * Keeps the keys of content marked not interested in the not_interested_contents table of a Room
 * database. Inserts go through an adapter built at construction, and deletes run a prepared
 * statement. Reads are a Flow that re-runs the select whenever that table changes.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ktlint")
class NotInterestedContentDao_Impl(
    __db: RoomDatabase,
) : NotInterestedContentDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfNotInterestedContent: EntityInsertAdapter<NotInterestedContent>

    /**
     * Runs as a writable, transactional suspend call on the database connection.
     */
    public override suspend fun insert(content: NotInterestedContent): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfNotInterestedContent.insert(_connection, content)
    }

    public override fun observeContentKeys(): Flow<List<String>> {
        val _sql: String = "SELECT contentKey FROM not_interested_contents"
        // Any insert or delete on not_interested_contents makes this emit the whole key list
        // again; an empty table gives an empty list.
        return createFlow(__db, false, arrayOf("not_interested_contents")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: MutableList<String> = mutableListOf<String>()
                while (_stmt.step()) {
                    val _item: String
                    _item = _stmt.getText(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun delete(contentKey: String): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM not_interested_contents WHERE contentKey = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, contentKey)
            // A key that matches no row deletes nothing and is not an error.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    init {
        this.__db = __db
        this.__insertAdapterOfNotInterestedContent = object : EntityInsertAdapter<NotInterestedContent>() {
            // OR IGNORE skips a row that breaks a table constraint instead of failing, so repeated
            // inserts do not throw.
            protected override fun createQuery(): String = "INSERT OR IGNORE INTO `not_interested_contents` (`contentKey`) VALUES (?)"

            protected override fun bind(statement: SQLiteStatement, entity: NotInterestedContent) {
                statement.bindText(1, entity.contentKey)
            }
        }
    }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
