/*
 * Carries out BlockedKeywordDao on a RoomDatabase by passing each call's block to
 * performSuspending with __db. Writes pass (false, true) and run as a non-read-only transaction;
 * reads pass (true, false). Whole-entity inserts and deletes go through two statement adapters
 * built once in init. The typed queries instead prepare their SQL on each call, bind parameters by
 * 1-based index and close the statement in finally. Both SELECTs share readKeywords to turn rows
 * into BlockedKeyword objects, and the count goes through countOf.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Keeps no state besides __db and the two adapters, all set once in init.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class BlockedKeywordDao_Impl(
    __db: RoomDatabase,
) : BlockedKeywordDao {
    private val __db: RoomDatabase

    /**
     * Writes with INSERT OR REPLACE, and insertAndReturnId hands back the rowid, so inserting a
     * keyword whose id is 0 returns the id the database chose.
     */
    private val __insertAdapterOfBlockedKeyword: EntityInsertAdapter<BlockedKeyword>

    /**
     * Matches on the primary key alone, so the other fields of the passed keyword are never
     * compared.
     */
    private val __deleteAdapterOfBlockedKeyword: EntityDeleteOrUpdateAdapter<BlockedKeyword>

    init {
        this.__db = __db
        this.__insertAdapterOfBlockedKeyword = object : EntityInsertAdapter<BlockedKeyword>() {
            // nullif turns an id of 0 into NULL, so the database picks a new id; any other id
            // replaces the row already holding it.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `blocked_keywords` (`id`,`keyword`,`keywordType`,`caseSensitive`,`isRegex`,`createdTime`) VALUES (nullif(?, 0),?,?,?,?,?)"

            // Bind indexes 1 to 6 follow the column list in createQuery, so reordering either side
            // silently swaps fields.
            protected override fun bind(statement: SQLiteStatement, entity: BlockedKeyword) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.keyword)
                statement.bindText(3, entity.keywordType)
                // Booleans are stored as 0 or 1.
                statement.bindLong(4, if (entity.caseSensitive) 1L else 0L)
                statement.bindLong(5, if (entity.isRegex) 1L else 0L)
                statement.bindLong(6, entity.createdTime)
            }
        }
        this.__deleteAdapterOfBlockedKeyword = object : EntityDeleteOrUpdateAdapter<BlockedKeyword>() {
            protected override fun createQuery(): String = "DELETE FROM `blocked_keywords` WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: BlockedKeyword) {
                statement.bindLong(1, entity.id)
            }
        }
    }

    /**
     * Runs as a write inside a transaction. Saving an edited keyword with id 5 replaces row 5 with
     * the new values under the same id, and 5 is returned.
     */
    public override suspend fun insertKeyword(keyword: BlockedKeyword): Long = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfBlockedKeyword.insertAndReturnId(_connection, keyword)
    }

    /**
     * Deletes by id only; a keyword not stored deletes nothing.
     */
    public override suspend fun deleteKeyword(keyword: BlockedKeyword): Unit = performSuspending(__db, false, true) { _connection ->
        __deleteAdapterOfBlockedKeyword.handle(_connection, keyword)
    }

    /**
     * The type name is bound as text, so a name that matches no stored keywordType deletes nothing
     * and raises no error; one step runs the DELETE.
     */
    public override suspend fun clearAllKeywords(keywordType: String): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM blocked_keywords WHERE keywordType = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.bindText(1, keywordType)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun getAllKeywords(): List<BlockedKeyword> {
        val _sql: String = "SELECT * FROM blocked_keywords ORDER BY createdTime DESC"
        // Read-only and outside a transaction; an empty table gives an empty list.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                readKeywords(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getKeywordsByType(keywordType: String): List<BlockedKeyword> {
        val _sql: String = "SELECT * FROM blocked_keywords WHERE keywordType = ? ORDER BY createdTime DESC"
        // The type is compared as exact text, so "nlp_semantic" in lower case matches no row
        // stored as "NLP_SEMANTIC".
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, keywordType)
                readKeywords(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getKeywordCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM blocked_keywords"
        // Reads the single COUNT(*) row through countOf.
        return performSuspending(__db, true, false) { _connection ->
            countOf(_connection, _sql)
        }
    }

    /**
     * Reads every row of a SELECT * on blocked_keywords; columns are looked up by name.
     */
    private fun readKeywords(_stmt: SQLiteStatement): List<BlockedKeyword> {
        // A missing column throws here, before the loop, so a partial list is never returned.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfKeyword: Int = getColumnIndexOrThrow(_stmt, "keyword")
        val _columnIndexOfKeywordType: Int = getColumnIndexOrThrow(_stmt, "keywordType")
        val _columnIndexOfCaseSensitive: Int = getColumnIndexOrThrow(_stmt, "caseSensitive")
        val _columnIndexOfIsRegex: Int = getColumnIndexOrThrow(_stmt, "isRegex")
        val _columnIndexOfCreatedTime: Int = getColumnIndexOrThrow(_stmt, "createdTime")
        val _result: MutableList<BlockedKeyword> = mutableListOf<BlockedKeyword>()
        while (_stmt.step()) {
            val _item: BlockedKeyword
            val _tmpId: Long
            _tmpId = _stmt.getLong(_columnIndexOfId)
            val _tmpKeyword: String
            _tmpKeyword = _stmt.getText(_columnIndexOfKeyword)
            val _tmpKeywordType: String
            _tmpKeywordType = _stmt.getText(_columnIndexOfKeywordType)
            val _tmpCaseSensitive: Boolean
            // Any nonzero stored value reads as true, not only 1.
            _tmpCaseSensitive = _stmt.getLong(_columnIndexOfCaseSensitive).toInt() != 0
            val _tmpIsRegex: Boolean
            _tmpIsRegex = _stmt.getLong(_columnIndexOfIsRegex).toInt() != 0
            val _tmpCreatedTime: Long
            _tmpCreatedTime = _stmt.getLong(_columnIndexOfCreatedTime)
            // Arguments are positional, so this order has to match the parameter order of the
            // BlockedKeyword constructor.
            _item = BlockedKeyword(_tmpId, _tmpKeyword, _tmpKeywordType, _tmpCaseSensitive, _tmpIsRegex, _tmpCreatedTime)
            _result.add(_item)
        }
        return _result
    }

    /**
     * The Long that SQLite returns is narrowed with toInt.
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

    public companion object {
        /**
         * keywordType is plain text and booleans map to INTEGER, so no type converters are needed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
