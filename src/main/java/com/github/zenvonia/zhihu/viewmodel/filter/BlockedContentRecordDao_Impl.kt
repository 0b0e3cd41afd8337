/*
 * Implements BlockedContentRecordDao over a RoomDatabase. Inserts go through one insert adapter
 * that binds each record field into a prepared INSERT. Every other method prepares its SQL on a
 * connection handed out by performSuspending, steps it and closes the statement in finally. Both
 * SELECTs share readRecords, which maps rows back to records by column name. Reads pass the
 * read-only flag, and writes run in a transaction.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class BlockedContentRecordDao_Impl(
    __db: RoomDatabase,
) : BlockedContentRecordDao {
    private val __db: RoomDatabase

    /**
     * Built once in init and reused for every insert.
     */
    private val __insertAdapterOfBlockedContentRecord: EntityInsertAdapter<BlockedContentRecord>

    /**
     * Both fields are set here, before any DAO method can run, so every call uses the same
     * database and adapter.
     */
    init {
        this.__db = __db
        this.__insertAdapterOfBlockedContentRecord = object : EntityInsertAdapter<BlockedContentRecord>() {
            // nullif turns an id of 0 into NULL, so the database picks a new id; an explicit id
            // already stored makes OR ABORT throw.
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `blocked_content_records` (`id`,`contentId`,`contentType`,`title`,`excerpt`,`authorName`,`authorId`,`blockedTime`,`blockReason`,`matchedKeywords`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

            // Parameter positions 1 to 10 follow the column list in the INSERT, so adding a field
            // means changing both in the same order; nullable fields bind SQL NULL instead of
            // text.
            protected override fun bind(statement: SQLiteStatement, entity: BlockedContentRecord) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.contentId)
                statement.bindText(3, entity.contentType)
                statement.bindText(4, entity.title)
                val _tmpExcerpt: String? = entity.excerpt
                if (_tmpExcerpt == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindText(5, _tmpExcerpt)
                }
                val _tmpAuthorName: String? = entity.authorName
                if (_tmpAuthorName == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpAuthorName)
                }
                val _tmpAuthorId: String? = entity.authorId
                if (_tmpAuthorId == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpAuthorId)
                }
                statement.bindLong(8, entity.blockedTime)
                statement.bindText(9, entity.blockReason)
                // matchedKeywords is bound as the JSON text the record already holds, with no
                // conversion.
                statement.bindText(10, entity.matchedKeywords)
            }
        }
    }

    /**
     * Runs as a write inside a transaction and returns the row id the insert produced.
     */
    public override suspend fun insertRecord(record: BlockedContentRecord): Long = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfBlockedContentRecord.insertAndReturnId(_connection, record)
    }

    public override suspend fun getAllRecords(): List<BlockedContentRecord> {
        val _sql: String = "SELECT * FROM blocked_content_records ORDER BY blockedTime DESC"
        // Read-only and outside a transaction; the statement is closed even when reading a row
        // throws.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                readRecords(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getRecordsByReason(blockReason: String): List<BlockedContentRecord> {
        val _sql: String = "SELECT * FROM blocked_content_records WHERE blockReason = ? ORDER BY blockedTime DESC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // SQL parameters are numbered from 1.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, blockReason)
                readRecords(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * An unknown id deletes nothing and raises no error.
     */
    public override suspend fun deleteRecord(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM blocked_content_records WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, id)
            // A single step runs the DELETE; it returns no rows to read.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun clearAllRecords(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM blocked_content_records"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            // One step empties the table; the finally block still closes the statement if it
            // throws.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Reads every row of a SELECT * on blocked_content_records; columns are looked up by name.
     */
    private fun readRecords(_stmt: SQLiteStatement): List<BlockedContentRecord> {
        // getColumnIndexOrThrow fails at once if a column is missing from the result, instead of
        // reading the wrong one.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "contentId")
        val _columnIndexOfContentType: Int = getColumnIndexOrThrow(_stmt, "contentType")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfExcerpt: Int = getColumnIndexOrThrow(_stmt, "excerpt")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfAuthorId: Int = getColumnIndexOrThrow(_stmt, "authorId")
        val _columnIndexOfBlockedTime: Int = getColumnIndexOrThrow(_stmt, "blockedTime")
        val _columnIndexOfBlockReason: Int = getColumnIndexOrThrow(_stmt, "blockReason")
        val _columnIndexOfMatchedKeywords: Int = getColumnIndexOrThrow(_stmt, "matchedKeywords")
        val _result: MutableList<BlockedContentRecord> = mutableListOf<BlockedContentRecord>()
        // step returns true for each row and false after the last, so an empty table gives an
        // empty list.
        while (_stmt.step()) {
            val _item: BlockedContentRecord
            val _tmpId: Long
            _tmpId = _stmt.getLong(_columnIndexOfId)
            val _tmpContentId: String
            // Non-null columns are read with getText directly, while the nullable ones below check
            // isNull first, so a NULL becomes null rather than text.
            _tmpContentId = _stmt.getText(_columnIndexOfContentId)
            val _tmpContentType: String
            _tmpContentType = _stmt.getText(_columnIndexOfContentType)
            val _tmpTitle: String
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
            val _tmpExcerpt: String?
            if (_stmt.isNull(_columnIndexOfExcerpt)) {
                _tmpExcerpt = null
            } else {
                _tmpExcerpt = _stmt.getText(_columnIndexOfExcerpt)
            }
            val _tmpAuthorName: String?
            if (_stmt.isNull(_columnIndexOfAuthorName)) {
                _tmpAuthorName = null
            } else {
                _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
            }
            val _tmpAuthorId: String?
            if (_stmt.isNull(_columnIndexOfAuthorId)) {
                _tmpAuthorId = null
            } else {
                _tmpAuthorId = _stmt.getText(_columnIndexOfAuthorId)
            }
            val _tmpBlockedTime: Long
            _tmpBlockedTime = _stmt.getLong(_columnIndexOfBlockedTime)
            val _tmpBlockReason: String
            _tmpBlockReason = _stmt.getText(_columnIndexOfBlockReason)
            val _tmpMatchedKeywords: String
            _tmpMatchedKeywords = _stmt.getText(_columnIndexOfMatchedKeywords)
            // Arguments follow the constructor's parameter order, from id first to matchedKeywords
            // last.
            _item = BlockedContentRecord(_tmpId, _tmpContentId, _tmpContentType, _tmpTitle, _tmpExcerpt, _tmpAuthorName, _tmpAuthorId, _tmpBlockedTime, _tmpBlockReason, _tmpMatchedKeywords)
            _result.add(_item)
        }
        return _result
    }

    /**
     * getRequiredConverters is the only member, and it reports no converter classes.
     */
    public companion object {
        /**
         * matchedKeywords is stored as JSON text, so no type converters are needed.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
