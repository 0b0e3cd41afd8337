/*
 * Maps the BlockedUserDao calls onto SQL for the blocked_users table. The constructor builds one
 * insert adapter that binds a BlockedUser's five columns, and insertUser reuses it. Each other
 * method prepares a statement from its own SQL string, binds any argument, steps it and closes it
 * in a finally block. Reads rebuild BlockedUser rows by looking up columns by name, so they do not
 * depend on the table's column order.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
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
/**
 * Data access for the blocked_users table. Every call runs through performSuspending on
 * __db; writes run inside a transaction, reads do not.
 */
public class BlockedUserDao_Impl(
    __db: RoomDatabase,
) : BlockedUserDao {
    /**
     * The database that every call goes through; it is set once in init and never changed.
     */
    private val __db: RoomDatabase

    /**
     * Built once in init and reused by every insertUser call; its query string and bind indices
     * must agree column for column.
     */
    private val __insertAdapterOfBlockedUser: EntityInsertAdapter<BlockedUser>

    init {
        this.__db = __db
        this.__insertAdapterOfBlockedUser = object : EntityInsertAdapter<BlockedUser>() {
            // Re-inserting a row that clashes on a unique key replaces it instead of failing, so a
            // fresh createdTime then moves that user to the top of getAllUsers.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `blocked_users` (`userId`,`userName`,`urlToken`,`avatarUrl`,`createdTime`) VALUES (?,?,?,?,?)"

            // Parameter indices are 1-based and follow the column list in createQuery: 1 userId, 2
            // userName, 3 urlToken, 4 avatarUrl, 5 createdTime.
            protected override fun bind(statement: SQLiteStatement, entity: BlockedUser) {
                statement.bindText(1, entity.userId)
                statement.bindText(2, entity.userName)
                val _tmpUrlToken: String? = entity.urlToken
                // A null urlToken is bound as SQL NULL, so the isNull check in getAllUsers turns
                // it back into null.
                if (_tmpUrlToken == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindText(3, _tmpUrlToken)
                }
                val _tmpAvatarUrl: String? = entity.avatarUrl
                if (_tmpAvatarUrl == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpAvatarUrl)
                }
                statement.bindLong(5, entity.createdTime)
            }
        }
    }

    /**
     * Runs in a writable transaction; the adapter's OR REPLACE query decides what happens on a
     * clash.
     */
    public override suspend fun insertUser(user: BlockedUser) {
        return performSuspending(
            db = __db,
            isReadOnly = false,
            inTransaction = true,
            block = { _connection: SQLiteConnection ->
                __insertAdapterOfBlockedUser.insert(
                    _connection,
                    user,
                )
            },
        )
    }

    public override suspend fun getAllUsers(): List<BlockedUser> {
        val _sql: String = "SELECT * FROM blocked_users ORDER BY createdTime DESC"
        return performSuspending(
            db = __db,
            isReadOnly = true,
            inTransaction = false,
            block = { _connection: SQLiteConnection ->
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    // Resolved by name once, before the loop; getColumnIndexOrThrow throws if the
                    // result set has no column of that name.
                    val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                    val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
                    val _columnIndexOfUrlToken: Int = getColumnIndexOrThrow(_stmt, "urlToken")
                    val _columnIndexOfAvatarUrl: Int = getColumnIndexOrThrow(_stmt, "avatarUrl")
                    val _columnIndexOfCreatedTime: Int = getColumnIndexOrThrow(_stmt, "createdTime")
                    val _result: MutableList<BlockedUser> = mutableListOf<BlockedUser>()
                    // step returns false after the last row, so an empty table yields an empty
                    // list; rows arrive newest createdTime first.
                    while (_stmt.step()) {
                        val _item: BlockedUser
                        val _tmpUserId: String
                        // userId and userName are read without a null check because the entity
                        // declares them non-null.
                        _tmpUserId = _stmt.getText(_columnIndexOfUserId)
                        val _tmpUserName: String
                        _tmpUserName = _stmt.getText(_columnIndexOfUserName)
                        val _tmpUrlToken: String?
                        if (_stmt.isNull(_columnIndexOfUrlToken)) {
                            _tmpUrlToken = null
                        } else {
                            _tmpUrlToken = _stmt.getText(_columnIndexOfUrlToken)
                        }
                        val _tmpAvatarUrl: String?
                        if (_stmt.isNull(_columnIndexOfAvatarUrl)) {
                            _tmpAvatarUrl = null
                        } else {
                            _tmpAvatarUrl = _stmt.getText(_columnIndexOfAvatarUrl)
                        }
                        val _tmpCreatedTime: Long
                        _tmpCreatedTime = _stmt.getLong(_columnIndexOfCreatedTime)
                        // Positional arguments must follow the BlockedUser constructor
                        // order: userId, userName, urlToken, avatarUrl, createdTime.
                        _item = BlockedUser(_tmpUserId, _tmpUserName, _tmpUrlToken, _tmpAvatarUrl, _tmpCreatedTime)
                        _result.add(_item)
                    }
                    _result
                } finally {
                    // Closing in finally releases the statement even when a column lookup or a
                    // read throws.
                    _stmt.close()
                }
            },
        )
    }

    public override suspend fun getUserCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM blocked_users"
        return performSuspending(
            db = __db,
            isReadOnly = true,
            inTransaction = false,
            block = { _connection: SQLiteConnection ->
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    val _result: Int
                    // COUNT(*) returns one row, read as a Long and narrowed to Int; the else
                    // branch gives 0 if step finds no row.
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

    public override suspend fun isUserBlocked(userId: String): Boolean {
        val _sql: String = "SELECT EXISTS(SELECT 1 FROM blocked_users WHERE userId = ?)"
        return performSuspending(
            db = __db,
            isReadOnly = true,
            inTransaction = false,
            block = { _connection: SQLiteConnection ->
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    // Index 1 is the only placeholder, the userId in the WHERE clause.
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, userId)
                    val _result: Boolean
                    // EXISTS yields 1 or 0, so a blocked userId gives 1 and _result becomes true.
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
     * Deleting a userId that has no row matches nothing and is not an error in SQL.
     */
    public override suspend fun deleteUserById(userId: String) {
        val _sql: String = "DELETE FROM blocked_users WHERE userId = ?"
        return performSuspending(
            db = __db,
            isReadOnly = false,
            inTransaction = true,
            block = { _connection: SQLiteConnection ->
                val _stmt: SQLiteStatement = _connection.prepare(_sql)
                try {
                    var _argIndex: Int = 1
                    _stmt.bindText(_argIndex, userId)
                    // One step runs the DELETE; it produces no rows to read.
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
            },
        )
    }

    /**
     * Empties the whole table with a single statement inside a write transaction.
     */
    public override suspend fun clearAllUsers() {
        val _sql: String = "DELETE FROM blocked_users"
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
         * Returns an empty list because every column here is text or integer and is bound
         * directly.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
