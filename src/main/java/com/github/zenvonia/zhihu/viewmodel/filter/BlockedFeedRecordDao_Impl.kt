/*
 * Implements the blocked-record queries against a Room database, turning each record into a row
 * and each row back into a record. All writes share one insert adapter that is built in the
 * constructor. Its SQL column list and its binding order must match exactly. Every write runs
 * through performSuspending as a non-read-only call inside a transaction. Reads go through a flow
 * that re-runs the select whenever the blocked_feed_records table changes, so observers get a
 * fresh list after any insert, delete, clear or trim.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class BlockedFeedRecordDao_Impl(
  __db: RoomDatabase,
) : BlockedFeedRecordDao {
  private val __db: RoomDatabase

  /**
   * Holds the insert SQL and the field binding for one record; it is created once in init and
   * reused by every insert call.
   */
  private val __insertAdapterOfBlockedFeedRecord: EntityInsertAdapter<BlockedFeedRecord>
  init {
    this.__db = __db
    this.__insertAdapterOfBlockedFeedRecord = object : EntityInsertAdapter<BlockedFeedRecord>() {
      // The id placeholder is wrapped in nullif, so an id of 0 is stored as NULL and SQLite
      // assigns the next rowid. For example, id 0 gets a new key, while id 7 replaces the existing
      // row 7 because of OR REPLACE.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `blocked_feed_records` (`id`,`title`,`questionId`,`authorName`,`authorId`,`url`,`content`,`blockedReason`,`navDestinationJson`,`feedJson`,`blockedTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: BlockedFeedRecord) {
        // Placeholder positions 1 to 11 follow the column order in createQuery. If either order is
        // changed without the other, values are written into the wrong columns.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        val _tmpQuestionId: Long? = entity.questionId
        // An absent optional value is bound as SQL NULL at its own index. The same pattern repeats
        // for each nullable column up to index 10.
        if (_tmpQuestionId == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpQuestionId)
        }
        val _tmpAuthorName: String? = entity.authorName
        if (_tmpAuthorName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpAuthorName)
        }
        val _tmpAuthorId: String? = entity.authorId
        if (_tmpAuthorId == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAuthorId)
        }
        val _tmpUrl: String? = entity.url
        if (_tmpUrl == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpUrl)
        }
        val _tmpContent: String? = entity.content
        if (_tmpContent == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpContent)
        }
        // blockedReason, like title, is non-null in the record, so it is bound as text without a
        // null check.
        statement.bindText(8, entity.blockedReason)
        val _tmpNavDestinationJson: String? = entity.navDestinationJson
        if (_tmpNavDestinationJson == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpNavDestinationJson)
        }
        val _tmpFeedJson: String? = entity.feedJson
        if (_tmpFeedJson == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpFeedJson)
        }
        // blockedTime is the column that observeAll sorts by and maintainLimit trims by.
        statement.bindLong(11, entity.blockedTime)
      }
    }
  }

  /**
   * Returns the rowid of the written row. For an id of 0 this is the newly assigned key; for a
   * replaced row it is the id that was passed in.
   */
  public override suspend fun insert(record: BlockedFeedRecord): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfBlockedFeedRecord.insertAndReturnId(_connection, record)
  }

  public override fun observeAll(): Flow<List<BlockedFeedRecord>> {
    val _sql: String = "SELECT * FROM blocked_feed_records ORDER BY blockedTime DESC"
    // The lambda runs once when collection starts and again each time a write invalidates the
    // named table. The whole list is read again each time, not patched.
    return createFlow(__db, false, arrayOf("blocked_feed_records")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column indexes are looked up by name once per run. A missing column throws instead of
        // reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfQuestionId: Int = getColumnIndexOrThrow(_stmt, "questionId")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfAuthorId: Int = getColumnIndexOrThrow(_stmt, "authorId")
        val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfBlockedReason: Int = getColumnIndexOrThrow(_stmt, "blockedReason")
        val _columnIndexOfNavDestinationJson: Int = getColumnIndexOrThrow(_stmt, "navDestinationJson")
        val _columnIndexOfFeedJson: Int = getColumnIndexOrThrow(_stmt, "feedJson")
        val _columnIndexOfBlockedTime: Int = getColumnIndexOrThrow(_stmt, "blockedTime")
        val _result: MutableList<BlockedFeedRecord> = mutableListOf()
        // Each step moves to the next row in descending blockedTime order. When the table is
        // empty, the loop never runs and an empty list is emitted.
        while (_stmt.step()) {
          val _item: BlockedFeedRecord
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpQuestionId: Long?
          if (_stmt.isNull(_columnIndexOfQuestionId)) {
            _tmpQuestionId = null
          } else {
            _tmpQuestionId = _stmt.getLong(_columnIndexOfQuestionId)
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
          val _tmpUrl: String?
          if (_stmt.isNull(_columnIndexOfUrl)) {
            _tmpUrl = null
          } else {
            _tmpUrl = _stmt.getText(_columnIndexOfUrl)
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpBlockedReason: String
          _tmpBlockedReason = _stmt.getText(_columnIndexOfBlockedReason)
          val _tmpNavDestinationJson: String?
          if (_stmt.isNull(_columnIndexOfNavDestinationJson)) {
            _tmpNavDestinationJson = null
          } else {
            _tmpNavDestinationJson = _stmt.getText(_columnIndexOfNavDestinationJson)
          }
          val _tmpFeedJson: String?
          if (_stmt.isNull(_columnIndexOfFeedJson)) {
            _tmpFeedJson = null
          } else {
            _tmpFeedJson = _stmt.getText(_columnIndexOfFeedJson)
          }
          val _tmpBlockedTime: Long
          _tmpBlockedTime = _stmt.getLong(_columnIndexOfBlockedTime)
          // The constructor arguments are positional, so they must follow the property order of
          // BlockedFeedRecord.
          _item = BlockedFeedRecord(_tmpId,_tmpTitle,_tmpQuestionId,_tmpAuthorName,_tmpAuthorId,_tmpUrl,_tmpContent,_tmpBlockedReason,_tmpNavDestinationJson,_tmpFeedJson,_tmpBlockedTime)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteById(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM blocked_feed_records WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      // A single step runs the delete. An id with no matching row deletes nothing and raises no
      // error.
      _stmt.step()
    }
  }

  /**
   * Removes every row; collectors of observeAll then receive an empty list.
   */
  public override suspend fun clearAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM blocked_feed_records"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Keeps the 500 rows with the latest blockedTime and deletes the rest. With 503 rows, the 3
   * oldest are deleted; with 500 or fewer, nothing is deleted. SQL does not specify which rows
   * survive when several share the blockedTime at the cut-off.
   */
  public override suspend fun maintainLimit(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        DELETE FROM blocked_feed_records
        |        WHERE id NOT IN (
        |            SELECT id FROM blocked_feed_records
        |            ORDER BY blockedTime DESC
        |            LIMIT 500
        |        )
        |    
        """.trimMargin()
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * The list is empty because every record field maps directly to an integer or text column.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
