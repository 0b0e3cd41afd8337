/*
 * Stores and reads crawling tasks, crawling results, local feed entries and user behavior records
 * in a Room database, with hand-written SQL run on connections from the supplied RoomDatabase.
 * Writes go through insert and update adapters built once in the constructor, or through one-off
 * prepared statements. Each write runs through performSuspending as a writable call inside a
 * transaction. Reads open a read-only connection, bind parameters, step through the rows and map
 * columns back into entity objects. One converters instance turns CrawlingReason and
 * CrawlingStatus into text and back, so stored values and query parameters share the same form,
 * and every prepared statement is closed in a finally block whether the call succeeds or throws.
 */
package com.github.zenvonia.zhihu.viewmodel.local

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Implements LocalContentDao over four tables: crawling_tasks, crawling_results, local_feeds and
 * user_behaviors. The adapters are built once in init and reused by every call, and the class
 * keeps no other mutable state between calls.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LocalContentDao_Impl(
    __db: RoomDatabase,
) : LocalContentDao {
    /**
     * Database handed to performSuspending by every method; each call gets its connection from it
     * and releases it afterwards.
     */
    private val __db: RoomDatabase

    /**
     * Single converter instance used both to bind enum parameters and to read enum columns back.
     * Because of this, the text written for a CrawlingReason or CrawlingStatus is the same text
     * that later WHERE clauses compare against.
     */
    private val __localDatabaseConverters: LocalDatabaseConverters = LocalDatabaseConverters()

    /**
     * Insert for tasks that fails on a key conflict instead of overwriting; used only by
     * insertTasks.
     */
    private val __insertAdapterOfCrawlingTask: EntityInsertAdapter<CrawlingTask>

    /**
     * Insert for results that replaces a conflicting row; used only by insertResults.
     */
    private val __insertAdapterOfCrawlingResult: EntityInsertAdapter<CrawlingResult>

    /**
     * Insert for feed entries keyed by a text id, replacing on conflict; used only by insertFeed.
     */
    private val __insertAdapterOfLocalFeed: EntityInsertAdapter<LocalFeed>

    /**
     * Insert for behavior records that fails on a key conflict; used only by insertBehavior.
     */
    private val __insertAdapterOfUserBehavior: EntityInsertAdapter<UserBehavior>

    /**
     * Update for tasks that matches rows by id; used only by updateTask.
     */
    private val __updateAdapterOfCrawlingTask: EntityDeleteOrUpdateAdapter<CrawlingTask>
    init {
        // The constructor argument is stored before the adapters are built. The adapters only
        // touch the connection passed to them at call time.
        this.__db = __db
        this.__insertAdapterOfCrawlingTask = object : EntityInsertAdapter<CrawlingTask>() {
            // The nullif(?, 0) wrapper turns an entity id of 0 into NULL, leaving the key to the
            // table's own rule; any other id, such as 42, is written as given. OR ABORT makes a
            // second insert with id 42 fail with a constraint error rather than overwrite the
            // existing task.
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `crawling_tasks` (`id`,`url`,`reason`,`status`,`priority`,`createdAt`,`executedAt`,`errorMessage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: CrawlingTask) {
                // Parameter indices follow the order of the column list above. Binding 0 at index
                // 1 is what the nullif turns into NULL.
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.url)
                // Enum fields are stored as text through the shared converters, and
                // getTasksByStatus and the count queries convert their arguments with the same
                // calls.
                statement.bindText(3, __localDatabaseConverters.fromCrawlingReason(entity.reason))
                statement.bindText(4, __localDatabaseConverters.fromCrawlingStatus(entity.status))
                // priority is an Int widened to Long for binding; getTasksByStatus narrows it back
                // with toInt when reading.
                statement.bindLong(5, entity.priority.toLong())
                statement.bindLong(6, entity.createdAt)
                val _tmpExecutedAt: Long? = entity.executedAt
                if (_tmpExecutedAt == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, _tmpExecutedAt)
                }
                val _tmpErrorMessage: String? = entity.errorMessage
                if (_tmpErrorMessage == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpErrorMessage)
                }
            }
        }
        this.__insertAdapterOfCrawlingResult = object : EntityInsertAdapter<CrawlingResult>() {
            // OR REPLACE means inserting a result whose non-zero id already exists removes the old
            // row and writes the new one; saving result 7 twice keeps only the second copy. An id
            // of 0 again reaches the table as NULL.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `crawling_results` (`id`,`taskId`,`contentId`,`title`,`summary`,`url`,`reason`,`score`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: CrawlingResult) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.taskId)
                statement.bindText(3, entity.contentId)
                statement.bindText(4, entity.title)
                statement.bindText(5, entity.summary)
                statement.bindText(6, entity.url)
                // reason uses the same converter as tasks, so getResultsByReason and
                // getResultCountByReason can match it by its text.
                statement.bindText(7, __localDatabaseConverters.fromCrawlingReason(entity.reason))
                // score is stored as a double and later decides the order in getResultsByReason.
                statement.bindDouble(8, entity.score)
                statement.bindLong(9, entity.createdAt)
            }
        }
        this.__insertAdapterOfLocalFeed = object : EntityInsertAdapter<LocalFeed>() {
            // This insert has no nullif, because the feed id is text and is bound exactly as
            // given, so the caller chooses the key. OR REPLACE makes a second insertFeed with the
            // same id overwrite the whole earlier row, userFeedback included.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `local_feeds` (`id`,`resultId`,`title`,`summary`,`reasonDisplay`,`navDestination`,`userFeedback`,`createdAt`) VALUES (?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: LocalFeed) {
                statement.bindText(1, entity.id)
                statement.bindLong(2, entity.resultId)
                statement.bindText(3, entity.title)
                statement.bindText(4, entity.summary)
                statement.bindText(5, entity.reasonDisplay)
                // navDestination is the only optional feed column; getFeedById checks isNull
                // before reading it.
                val _tmpNavDestination: String? = entity.navDestination
                if (_tmpNavDestination == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpNavDestination)
                }
                // userFeedback is set here at insert time; after that, only updateFeedFeedback
                // changes it.
                statement.bindDouble(7, entity.userFeedback)
                statement.bindLong(8, entity.createdAt)
            }
        }
        this.__insertAdapterOfUserBehavior = object : EntityInsertAdapter<UserBehavior>() {
            // A behavior id of 0 becomes NULL, so the table picks the key. A repeated non-zero id
            // aborts the insert instead of replacing the row.
            protected override fun createQuery(): String = "INSERT OR ABORT INTO `user_behaviors` (`id`,`contentId`,`action`,`timestamp`,`duration`) VALUES (nullif(?, 0),?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: UserBehavior) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.contentId)
                statement.bindText(3, entity.action)
                statement.bindLong(4, entity.timestamp)
                // A missing duration is stored as NULL, and both behavior queries turn it back
                // into null.
                val _tmpDuration: Long? = entity.duration
                if (_tmpDuration == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpDuration)
                }
            }
        }
        this.__updateAdapterOfCrawlingTask = object : EntityDeleteOrUpdateAdapter<CrawlingTask>() {
            // The SET clause rewrites every column including id, and the WHERE clause uses the
            // same id, so the matching row is rewritten in place. If no task has that id, the
            // statement changes zero rows.
            protected override fun createQuery(): String = "UPDATE OR ABORT `crawling_tasks` SET `id` = ?,`url` = ?,`reason` = ?,`status` = ?,`priority` = ?,`createdAt` = ?,`executedAt` = ?,`errorMessage` = ? WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: CrawlingTask) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.url)
                statement.bindText(3, __localDatabaseConverters.fromCrawlingReason(entity.reason))
                statement.bindText(4, __localDatabaseConverters.fromCrawlingStatus(entity.status))
                statement.bindLong(5, entity.priority.toLong())
                statement.bindLong(6, entity.createdAt)
                val _tmpExecutedAt: Long? = entity.executedAt
                if (_tmpExecutedAt == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindLong(7, _tmpExecutedAt)
                }
                val _tmpErrorMessage: String? = entity.errorMessage
                if (_tmpErrorMessage == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmpErrorMessage)
                }
                // Index 9 fills the WHERE placeholder with entity.id again. As a result, an update
                // can rewrite any field except the task's id.
                statement.bindLong(9, entity.id)
            }
        }
    }

    /**
     * Runs as a writable call (isReadOnly false) inside a transaction (true). The adapter inserts
     * the list elements one by one, so an abort on any element rolls back the rows this call
     * already wrote. An empty list writes nothing.
     */
    override suspend fun insertTasks(tasks: List<CrawlingTask>) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfCrawlingTask.insert(_connection, tasks)
        }
    }

    /**
     * Same transaction setup as insertTasks, but conflicts overwrite instead of failing. If two
     * list entries share a non-zero id, the later one is the row that remains.
     */
    override suspend fun insertResults(results: List<CrawlingResult>) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfCrawlingResult.insert(_connection, results)
        }
    }

    /**
     * Writes one feed entry in its own transaction; an existing entry with the same text id is
     * replaced.
     */
    override suspend fun insertFeed(feed: LocalFeed) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfLocalFeed.insert(_connection, feed)
        }
    }

    /**
     * Writes one behavior record in its own transaction; a conflicting id surfaces as an exception
     * from this call.
     */
    override suspend fun insertBehavior(behavior: UserBehavior) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfUserBehavior.insert(_connection, behavior)
        }
    }

    /**
     * handle binds the task and runs the UPDATE. The count of changed rows is not returned, so the
     * caller cannot tell whether any task matched.
     */
    override suspend fun updateTask(task: CrawlingTask) {
        return performSuspending(__db, false, true) { _connection ->
            __updateAdapterOfCrawlingTask.handle(_connection, task)
        }
    }

    /**
     * Returns tasks with the given status, highest priority first and, among equal priorities,
     * oldest createdAt first. Example: rows (priority 3, createdAt 200), (3, 100) and (5, 300)
     * come back as (5,300), (3,100), (3,200).
     */
    override suspend fun getTasksByStatus(status: CrawlingStatus): List<CrawlingTask> {
        val _sql: String = "SELECT * FROM crawling_tasks WHERE status = ? ORDER BY priority DESC, createdAt ASC"
        // The arguments true and false make this a read-only call with no explicit transaction;
        // every query below uses the same pair.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The status is converted with the same converter used at insert, so the
                // comparison is made against the stored text.
                _stmt.bindText(_argIndex, __localDatabaseConverters.fromCrawlingStatus(status))
                // Columns are looked up by name because the query uses SELECT *, so the table's
                // column order does not matter. A missing column throws here before any row is
                // read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
                val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
                val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
                val _columnIndexOfPriority: Int = getColumnIndexOrThrow(_stmt, "priority")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _columnIndexOfExecutedAt: Int = getColumnIndexOrThrow(_stmt, "executedAt")
                val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
                val _result: MutableList<CrawlingTask> = mutableListOf<CrawlingTask>()
                // step returns false after the last row, so a status with no tasks yields an empty
                // list.
                while (_stmt.step()) {
                    val _item: CrawlingTask
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpUrl: String
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                    val _tmpReason: CrawlingReason
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfReason)
                    // Turns the stored reason text back into the enum through the shared
                    // converter.
                    _tmpReason = __localDatabaseConverters.toCrawlingReason(_tmp)
                    val _tmpStatus: CrawlingStatus
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfStatus)
                    _tmpStatus = __localDatabaseConverters.toCrawlingStatus(_tmp_1)
                    val _tmpPriority: Int
                    // priority comes back from SQLite as a Long and is narrowed to the entity's
                    // Int.
                    _tmpPriority = _stmt.getLong(_columnIndexOfPriority).toInt()
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    // executedAt and errorMessage are checked with isNull first, so a stored NULL
                    // comes back as Kotlin null rather than a number or text.
                    val _tmpExecutedAt: Long?
                    if (_stmt.isNull(_columnIndexOfExecutedAt)) {
                        _tmpExecutedAt = null
                    } else {
                        _tmpExecutedAt = _stmt.getLong(_columnIndexOfExecutedAt)
                    }
                    val _tmpErrorMessage: String?
                    if (_stmt.isNull(_columnIndexOfErrorMessage)) {
                        _tmpErrorMessage = null
                    } else {
                        _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
                    }
                    // Arguments are positional, so their order must match CrawlingTask's
                    // constructor parameters.
                    _item = CrawlingTask(_tmpId,_tmpUrl,_tmpReason,_tmpStatus,_tmpPriority,_tmpCreatedAt,_tmpExecutedAt,_tmpErrorMessage)
                    _result.add(_item)
                }
                _result
            } finally {
                // The statement is closed here even when mapping a row throws.
                _stmt.close()
            }
        }
    }

    /**
     * Counts tasks that match both the reason and the status. For example, three pending tasks of
     * one reason and one done task give 3 when asked for that reason and the pending status.
     */
    override suspend fun getTaskCountByReasonAndStatus(reason: CrawlingReason, status: CrawlingStatus): Int {
        val _sql: String = "SELECT COUNT(*) FROM crawling_tasks WHERE reason = ? AND status = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Parameters are bound in placeholder order, reason first and then status, each
                // converted the same way as at insert.
                _stmt.bindText(_argIndex, __localDatabaseConverters.fromCrawlingReason(reason))
                _argIndex = 2
                _stmt.bindText(_argIndex, __localDatabaseConverters.fromCrawlingStatus(status))
                val _result: Int
                // An aggregate COUNT(*) without GROUP BY produces one row. The else branch returns
                // 0 if no row comes back.
                if (_stmt.step()) {
                    val _tmp: Int
                    // The count column has no alias, so it is read by position 0.
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns results for one reason, highest score first and, for equal scores, newest first.
     * Example: (0.9, createdAt 1), (0.9, 5) and (0.4, 9) come back as (0.9,5), (0.9,1), (0.4,9).
     */
    override suspend fun getResultsByReason(reason: CrawlingReason): List<CrawlingResult> {
        val _sql: String = "SELECT * FROM crawling_results WHERE reason = ? ORDER BY score DESC, createdAt DESC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The reason is bound as the converter's text, matching what insertResults stored.
                _stmt.bindText(_argIndex, __localDatabaseConverters.fromCrawlingReason(reason))
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
                val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "contentId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
                val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
                val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
                val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _result: MutableList<CrawlingResult> = mutableListOf<CrawlingResult>()
                while (_stmt.step()) {
                    val _item: CrawlingResult
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpTaskId: Long
                    _tmpTaskId = _stmt.getLong(_columnIndexOfTaskId)
                    val _tmpContentId: String
                    _tmpContentId = _stmt.getText(_columnIndexOfContentId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpSummary: String
                    _tmpSummary = _stmt.getText(_columnIndexOfSummary)
                    val _tmpUrl: String
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                    val _tmpReason: CrawlingReason
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfReason)
                    _tmpReason = __localDatabaseConverters.toCrawlingReason(_tmp)
                    val _tmpScore: Double
                    // score is read as a double, so fractional values survive the round trip.
                    _tmpScore = _stmt.getDouble(_columnIndexOfScore)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _item = CrawlingResult(_tmpId,_tmpTaskId,_tmpContentId,_tmpTitle,_tmpSummary,_tmpUrl,_tmpReason,_tmpScore,_tmpCreatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns at most limit results, newest createdAt first. A limit of 0 returns an empty list,
     * and SQLite treats a negative LIMIT as no limit.
     */
    override suspend fun getRecentResults(limit: Int): List<CrawlingResult> {
        val _sql: String = "SELECT * FROM crawling_results ORDER BY createdAt DESC LIMIT ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The Int limit is widened to a Long for binding.
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfTaskId: Int = getColumnIndexOrThrow(_stmt, "taskId")
                val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "contentId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
                val _columnIndexOfUrl: Int = getColumnIndexOrThrow(_stmt, "url")
                val _columnIndexOfReason: Int = getColumnIndexOrThrow(_stmt, "reason")
                val _columnIndexOfScore: Int = getColumnIndexOrThrow(_stmt, "score")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                val _result: MutableList<CrawlingResult> = mutableListOf<CrawlingResult>()
                while (_stmt.step()) {
                    val _item: CrawlingResult
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpTaskId: Long
                    _tmpTaskId = _stmt.getLong(_columnIndexOfTaskId)
                    val _tmpContentId: String
                    _tmpContentId = _stmt.getText(_columnIndexOfContentId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpSummary: String
                    _tmpSummary = _stmt.getText(_columnIndexOfSummary)
                    val _tmpUrl: String
                    _tmpUrl = _stmt.getText(_columnIndexOfUrl)
                    val _tmpReason: CrawlingReason
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfReason)
                    _tmpReason = __localDatabaseConverters.toCrawlingReason(_tmp)
                    val _tmpScore: Double
                    _tmpScore = _stmt.getDouble(_columnIndexOfScore)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _item = CrawlingResult(_tmpId,_tmpTaskId,_tmpContentId,_tmpTitle,_tmpSummary,_tmpUrl,_tmpReason,_tmpScore,_tmpCreatedAt)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts results stored with the given reason, giving 0 when there are none.
     */
    override suspend fun getResultCountByReason(reason: CrawlingReason): Int {
        val _sql: String = "SELECT COUNT(*) FROM crawling_results WHERE reason = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The reason goes through the same converter as in insertResults, so the text
                // matches exactly.
                _stmt.bindText(_argIndex, __localDatabaseConverters.fromCrawlingReason(reason))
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
        }
    }

    /**
     * Looks up a single feed entry by its text id. The query stops at one row, and the method
     * returns null when no entry has that id.
     */
    override suspend fun getFeedById(feedId: String): LocalFeed? {
        val _sql: String = "SELECT * FROM local_feeds WHERE id = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, feedId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfResultId: Int = getColumnIndexOrThrow(_stmt, "resultId")
                val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
                val _columnIndexOfSummary: Int = getColumnIndexOrThrow(_stmt, "summary")
                val _columnIndexOfReasonDisplay: Int = getColumnIndexOrThrow(_stmt, "reasonDisplay")
                val _columnIndexOfNavDestination: Int = getColumnIndexOrThrow(_stmt, "navDestination")
                val _columnIndexOfUserFeedback: Int = getColumnIndexOrThrow(_stmt, "userFeedback")
                val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
                // Only one step is taken. When it finds a row, that row becomes the result;
                // otherwise the result stays null.
                val _result: LocalFeed?
                if (_stmt.step()) {
                    val _tmpId: String
                    _tmpId = _stmt.getText(_columnIndexOfId)
                    val _tmpResultId: Long
                    _tmpResultId = _stmt.getLong(_columnIndexOfResultId)
                    val _tmpTitle: String
                    _tmpTitle = _stmt.getText(_columnIndexOfTitle)
                    val _tmpSummary: String
                    _tmpSummary = _stmt.getText(_columnIndexOfSummary)
                    val _tmpReasonDisplay: String
                    _tmpReasonDisplay = _stmt.getText(_columnIndexOfReasonDisplay)
                    // navDestination is the optional column, so a NULL stored by insertFeed comes
                    // back as null.
                    val _tmpNavDestination: String?
                    if (_stmt.isNull(_columnIndexOfNavDestination)) {
                        _tmpNavDestination = null
                    } else {
                        _tmpNavDestination = _stmt.getText(_columnIndexOfNavDestination)
                    }
                    val _tmpUserFeedback: Double
                    // userFeedback reflects the latest updateFeedFeedback call, or the value
                    // inserted if none was made.
                    _tmpUserFeedback = _stmt.getDouble(_columnIndexOfUserFeedback)
                    val _tmpCreatedAt: Long
                    _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
                    _result = LocalFeed(_tmpId,_tmpResultId,_tmpTitle,_tmpSummary,_tmpReasonDisplay,_tmpNavDestination,_tmpUserFeedback,_tmpCreatedAt)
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
     * Matches the action exactly and keeps only timestamps strictly greater than since. With since
     * 1000, a record at 1000 is left out and one at 1001 is kept. The query has no ORDER BY, so it
     * does not fix the row order.
     */
    override suspend fun getBehaviorsByActionSince(action: String, since: Long): List<UserBehavior> {
        val _sql: String = "SELECT * FROM user_behaviors WHERE action = ? AND timestamp > ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, action)
                _argIndex = 2
                // since is bound second, matching the timestamp placeholder.
                _stmt.bindLong(_argIndex, since)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "contentId")
                val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
                val _result: MutableList<UserBehavior> = mutableListOf<UserBehavior>()
                while (_stmt.step()) {
                    val _item: UserBehavior
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpContentId: String
                    _tmpContentId = _stmt.getText(_columnIndexOfContentId)
                    val _tmpAction: String
                    _tmpAction = _stmt.getText(_columnIndexOfAction)
                    val _tmpTimestamp: Long
                    _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
                    // A NULL duration becomes null; any stored number, 0 included, is returned as
                    // is.
                    val _tmpDuration: Long?
                    if (_stmt.isNull(_columnIndexOfDuration)) {
                        _tmpDuration = null
                    } else {
                        _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
                    }
                    _item = UserBehavior(_tmpId,_tmpContentId,_tmpAction,_tmpTimestamp,_tmpDuration)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Same filter as getBehaviorsByActionSince but across every action: records with a timestamp
     * greater than since, in no order set by the query.
     */
    override suspend fun getBehaviorsSince(since: Long): List<UserBehavior> {
        val _sql: String = "SELECT * FROM user_behaviors WHERE timestamp > ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, since)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfContentId: Int = getColumnIndexOrThrow(_stmt, "contentId")
                val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
                val _result: MutableList<UserBehavior> = mutableListOf<UserBehavior>()
                while (_stmt.step()) {
                    val _item: UserBehavior
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpContentId: String
                    _tmpContentId = _stmt.getText(_columnIndexOfContentId)
                    val _tmpAction: String
                    _tmpAction = _stmt.getText(_columnIndexOfAction)
                    val _tmpTimestamp: Long
                    _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
                    val _tmpDuration: Long?
                    if (_stmt.isNull(_columnIndexOfDuration)) {
                        _tmpDuration = null
                    } else {
                        _tmpDuration = _stmt.getLong(_columnIndexOfDuration)
                    }
                    _item = UserBehavior(_tmpId,_tmpContentId,_tmpAction,_tmpTimestamp,_tmpDuration)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts like records per contentId and returns the most-liked first, up to limit entries.
     * Example: content A liked three times and B once give (A,3), then (B,1). The order among
     * equal counts is not set by the query.
     */
    override suspend fun getMostLikedContent(limit: Int): List<ContentLikeCount> {
        // The action value 'like' is fixed in the SQL, so only behaviors inserted with exactly
        // that action string are counted.
        val _sql: String = "SELECT contentId, COUNT(*) as count FROM user_behaviors WHERE action = 'like' GROUP BY contentId ORDER BY count DESC LIMIT ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, limit.toLong())
                val _result: MutableList<ContentLikeCount> = mutableListOf<ContentLikeCount>()
                while (_stmt.step()) {
                    val _item: ContentLikeCount
                    val _tmpContentId: String
                    // Read by position: column 0 is contentId and column 1 is the count alias.
                    _tmpContentId = _stmt.getText(0)
                    val _tmpCount: Int
                    // The count comes back as a Long and is narrowed to the Int field of
                    // ContentLikeCount.
                    _tmpCount = _stmt.getLong(1).toInt()
                    _item = ContentLikeCount(_tmpContentId,_tmpCount)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes tasks with the given status whose createdAt is strictly below before. With before
     * 500, a task created at 499 is removed and one created at 500 is kept; tasks with other
     * statuses are never touched.
     */
    override suspend fun cleanupOldTasks(status: CrawlingStatus, before: Long) {
        val _sql: String = "DELETE FROM crawling_tasks WHERE status = ? AND createdAt < ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The status is converted with the same converter used at insert, so only rows
                // holding that exact text are deleted.
                _stmt.bindText(_argIndex, __localDatabaseConverters.fromCrawlingStatus(status))
                _argIndex = 2
                _stmt.bindLong(_argIndex, before)
                // A single step runs the DELETE, which returns no rows, so its result is not
                // checked.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every result with createdAt strictly below before, whatever its reason or task.
     */
    override suspend fun cleanupOldResults(before: Long) {
        val _sql: String = "DELETE FROM crawling_results WHERE createdAt < ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, before)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Sets userFeedback on the feed entry with the given id. If no entry has that id, nothing
     * changes and no error is raised by the statement.
     */
    override suspend fun updateFeedFeedback(feedId: String, feedback: Double) {
        val _sql: String = "UPDATE local_feeds SET userFeedback = ? WHERE id = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // feedback is bound first and the id second, matching the SET placeholder and then
                // the WHERE placeholder.
                _stmt.bindDouble(_argIndex, feedback)
                _argIndex = 2
                _stmt.bindText(_argIndex, feedId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes feed entries with createdAt strictly below before. An entry created exactly at
     * before is kept.
     */
    override suspend fun cleanupOldFeeds(before: Long) {
        val _sql: String = "DELETE FROM local_feeds WHERE createdAt < ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, before)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes behavior records with a timestamp strictly below before. The getBehaviors queries
     * keep timestamps strictly above their since value, so a record exactly at since is excluded
     * there and is also not removed here when before equals since.
     */
    override suspend fun cleanupOldBehaviors(before: Long) {
        val _sql: String = "DELETE FROM user_behaviors WHERE timestamp < ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, before)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Companion object holding the list Room reads to learn which converter instances the database
     * must supply.
     */
    companion object {
        /**
         * The list is empty, so the database supplies no converter instances for this DAO; the one
         * it uses is created in its own field.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
