/*
 * Backs LocalContentDatabase with the concrete schema for four tables: crawling tasks, crawling
 * results, local feeds and user behaviors. When a connection opens, Room calls the delegate from
 * createOpenDelegate: createAllTables builds a fresh file, onValidateSchema compares the live
 * tables with the expected column lists, and onOpen wires the invalidation tracker. The table
 * names appear in the CREATE statements, dropAllTables, the validation blocks, the invalidation
 * tracker and clearAllTables, so adding or renaming a table means editing all five places. The DAO
 * is created lazily and shared per database instance.
 */
package com.github.zenvonia.zhihu.viewmodel.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class LocalContentDatabase_Impl : LocalContentDatabase() {
    /**
     * Built on the first contentDao() call and reused afterwards. Kotlin's default lazy is
     * synchronized, so concurrent first calls still get a single LocalContentDao_Impl bound to
     * this database.
     */
    private val _localContentDao: Lazy<LocalContentDao> =
        lazy {
            LocalContentDao_Impl(this)
        }

    /**
     * Supplies schema version 5 plus the identity hash and a second hash. Room compares the
     * version with the one stored in the file to choose between create, migrate or plain open.
     */
    override fun createOpenDelegate(): RoomOpenDelegate {
        return object : RoomOpenDelegate(
            5,
            "4df838cd2a331925d3deffbe833abba0",
            "ac6cac0b7a56d1bb30612ad2d0d833af",
        ) {
            /**
             * Runs for a database that has no schema yet. IF NOT EXISTS keeps a repeated run from
             * failing on tables that are already present.
             */
            override fun createAllTables(connection: SQLiteConnection) {
                // AUTOINCREMENT makes SQLite never reuse an id, even after the highest row is
                // deleted. executedAt and errorMessage are the only nullable columns, matching
                // their notNull=false entries in validation.
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS `crawling_tasks` " +
                        "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`url` TEXT NOT NULL, " +
                        "`reason` TEXT NOT NULL, " +
                        "`status` TEXT NOT NULL, " +
                        "`priority` INTEGER NOT NULL, " +
                        "`createdAt` INTEGER NOT NULL, " +
                        "`executedAt` INTEGER, " +
                        "`errorMessage` TEXT)",
                )
                // taskId is a plain INTEGER with no FOREIGN KEY clause, so SQLite does not stop a
                // result from pointing at a deleted or missing task; score is stored as REAL.
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS `crawling_results` " +
                        "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`taskId` INTEGER NOT NULL, " +
                        "`contentId` TEXT NOT NULL, " +
                        "`title` TEXT NOT NULL, " +
                        "`summary` TEXT NOT NULL, " +
                        "`url` TEXT NOT NULL, " +
                        "`reason` TEXT NOT NULL, " +
                        "`score` REAL NOT NULL, " +
                        "`createdAt` INTEGER NOT NULL)",
                )
                // The key is a caller-supplied TEXT id with no AUTOINCREMENT, so inserting an id
                // that already exists collides with the primary key; navDestination is the only
                // nullable column.
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS `local_feeds` " +
                        "(`id` TEXT NOT NULL, " +
                        "`resultId` INTEGER NOT NULL, " +
                        "`title` TEXT NOT NULL, " +
                        "`summary` TEXT NOT NULL, " +
                        "`reasonDisplay` TEXT NOT NULL, " +
                        "`navDestination` TEXT, " +
                        "`userFeedback` REAL NOT NULL, " +
                        "`createdAt` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`id`))",
                )
                // duration is the only nullable column, so a behavior can be stored without a
                // length.
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS `user_behaviors` " +
                        "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`contentId` TEXT NOT NULL, " +
                        "`action` TEXT NOT NULL, " +
                        "`timestamp` INTEGER NOT NULL, " +
                        "`duration` INTEGER)",
                )
                // Bookkeeping table that holds the schema identity hash, which Room reads back on
                // later opens.
                connection.execSQL(
                    "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY," +
                        "identity_hash TEXT)",
                )
                // INSERT OR REPLACE on a fixed id keeps exactly one row. The hash written here
                // must equal the first hash passed to the delegate, or the identity check on later
                // opens fails.
                connection.execSQL(
                    "INSERT OR REPLACE INTO room_master_table (id,identity_hash)" +
                        " VALUES(42, '4df838cd2a331925d3deffbe833abba0')",
                )
            }

            /**
             * Drops the four entity tables but leaves room_master_table; no foreign keys link the
             * tables, so the drop order does not matter.
             */
            override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `crawling_tasks`")
                connection.execSQL("DROP TABLE IF EXISTS `crawling_results`")
                connection.execSQL("DROP TABLE IF EXISTS `local_feeds`")
                connection.execSQL("DROP TABLE IF EXISTS `user_behaviors`")
            }

            /**
             * Nothing is seeded after creation, so every table starts empty.
             */
            override fun onCreate(connection: SQLiteConnection) {
            }

            /**
             * Runs on every open, not only on creation, so the invalidation tracker can record
             * changes to the four tables for observers.
             */
            override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            /**
             * Clears FTS synchronisation triggers before migration statements run; none of the
             * four tables is declared as FTS here.
             */
            override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            /**
             * No follow-up work runs after migrations.
             */
            override fun onPostMigrate(connection: SQLiteConnection) {
            }

            /**
             * Checks the four tables in order and returns at the first mismatch, so a broken
             * local_feeds is reported only when crawling_tasks and crawling_results already match.
             */
            override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                // Column arguments are name, SQL type, notNull, primary key position and default
                // value. id has position 1 because it is the sole key column, every other column
                // has 0, and a null default means none was declared.
                val _columnsCrawlingTasks: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsCrawlingTasks.put(
                    "id",
                    TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingTasks.put(
                    "url",
                    TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingTasks.put(
                    "reason",
                    TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingTasks.put(
                    "status",
                    TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingTasks.put(
                    "priority",
                    TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingTasks.put(
                    "createdAt",
                    TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                // notNull false mirrors the nullable executedAt column in the CREATE statement;
                // changing either side without the other fails validation.
                _columnsCrawlingTasks.put(
                    "executedAt",
                    TableInfo.Column("executedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingTasks.put(
                    "errorMessage",
                    TableInfo.Column("errorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                // Empty sets mean the expected shape has no foreign keys and no indices, so an
                // index added to the live table without adding it here also makes the comparison
                // fail.
                val _foreignKeysCrawlingTasks: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesCrawlingTasks: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoCrawlingTasks: TableInfo =
                    TableInfo(
                        "crawling_tasks",
                        _columnsCrawlingTasks,
                        _foreignKeysCrawlingTasks,
                        _indicesCrawlingTasks,
                    )
                // Reads the table's actual columns, foreign keys and indices from the open
                // connection.
                val _existingCrawlingTasks: TableInfo =
                    read(connection, "crawling_tasks")
                // On a mismatch the message prints both shapes, for example an expected TEXT url
                // next to a found column of another type, so the difference can be read straight
                // from the error.
                if (!_infoCrawlingTasks.equals(_existingCrawlingTasks)) {
                    return ValidationResult(
                        false,
                        "crawling_tasks(com.github.zenvonia.zhihu.viewmodel.local.CrawlingTask).\n" +
                            " Expected:\n" +
                            _infoCrawlingTasks +
                            "\n" +
                            " Found:\n" +
                            _existingCrawlingTasks,
                    )
                }
                // Same check for crawling_results. score is its one REAL column, and taskId
                // carries no foreign key, which matches the empty set below.
                val _columnsCrawlingResults: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsCrawlingResults.put(
                    "id",
                    TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingResults.put(
                    "taskId",
                    TableInfo.Column("taskId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingResults.put(
                    "contentId",
                    TableInfo.Column("contentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingResults.put(
                    "title",
                    TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingResults.put(
                    "summary",
                    TableInfo.Column("summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingResults.put(
                    "url",
                    TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingResults.put(
                    "reason",
                    TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingResults.put(
                    "score",
                    TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsCrawlingResults.put(
                    "createdAt",
                    TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                val _foreignKeysCrawlingResults: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesCrawlingResults: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoCrawlingResults: TableInfo =
                    TableInfo(
                        "crawling_results",
                        _columnsCrawlingResults,
                        _foreignKeysCrawlingResults,
                        _indicesCrawlingResults,
                    )
                val _existingCrawlingResults: TableInfo =
                    read(connection, "crawling_results")
                if (!_infoCrawlingResults.equals(_existingCrawlingResults)) {
                    return ValidationResult(
                        false,
                        "crawling_results(com.github.zenvonia.zhihu.viewmodel.local.CrawlingResult).\n" +
                            " Expected:\n" +
                            _infoCrawlingResults +
                            "\n" +
                            " Found:\n" +
                            _existingCrawlingResults,
                    )
                }
                // local_feeds uses its TEXT id as primary key position 1, unlike the INTEGER keys
                // of the other three tables.
                val _columnsLocalFeeds: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsLocalFeeds.put(
                    "id",
                    TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsLocalFeeds.put(
                    "resultId",
                    TableInfo.Column("resultId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsLocalFeeds.put(
                    "title",
                    TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsLocalFeeds.put(
                    "summary",
                    TableInfo.Column("summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsLocalFeeds.put(
                    "reasonDisplay",
                    TableInfo.Column("reasonDisplay", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsLocalFeeds.put(
                    "navDestination",
                    TableInfo.Column("navDestination", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                // userFeedback is REAL and required, so every feed row must carry a number.
                _columnsLocalFeeds.put(
                    "userFeedback",
                    TableInfo.Column("userFeedback", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsLocalFeeds.put(
                    "createdAt",
                    TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                val _foreignKeysLocalFeeds: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesLocalFeeds: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoLocalFeeds: TableInfo =
                    TableInfo(
                        "local_feeds",
                        _columnsLocalFeeds,
                        _foreignKeysLocalFeeds,
                        _indicesLocalFeeds,
                    )
                val _existingLocalFeeds: TableInfo =
                    read(connection, "local_feeds")
                if (!_infoLocalFeeds.equals(_existingLocalFeeds)) {
                    return ValidationResult(
                        false,
                        "local_feeds(com.github.zenvonia.zhihu.viewmodel.local.LocalFeed).\n" +
                            " Expected:\n" +
                            _infoLocalFeeds +
                            "\n" +
                            " Found:\n" +
                            _existingLocalFeeds,
                    )
                }
                // user_behaviors check; duration is its only column with notNull false.
                val _columnsUserBehaviors: MutableMap<String, TableInfo.Column> = mutableMapOf()
                _columnsUserBehaviors.put(
                    "id",
                    TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsUserBehaviors.put(
                    "contentId",
                    TableInfo.Column("contentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsUserBehaviors.put(
                    "action",
                    TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsUserBehaviors.put(
                    "timestamp",
                    TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                _columnsUserBehaviors.put(
                    "duration",
                    TableInfo.Column("duration", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY),
                )
                val _foreignKeysUserBehaviors: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
                val _indicesUserBehaviors: MutableSet<TableInfo.Index> = mutableSetOf()
                val _infoUserBehaviors: TableInfo =
                    TableInfo(
                        "user_behaviors",
                        _columnsUserBehaviors,
                        _foreignKeysUserBehaviors,
                        _indicesUserBehaviors,
                    )
                val _existingUserBehaviors: TableInfo =
                    read(connection, "user_behaviors")
                if (!_infoUserBehaviors.equals(_existingUserBehaviors)) {
                    return ValidationResult(
                        false,
                        "user_behaviors(com.github.zenvonia.zhihu.viewmodel.local.UserBehavior).\n" +
                            " Expected:\n" +
                            _infoUserBehaviors +
                            "\n" +
                            " Found:\n" +
                            _existingUserBehaviors,
                    )
                }
                // Reached only when all four tables matched.
                return ValidationResult(true, null)
            }
        }
    }

    /**
     * Registers the four tables for change tracking. Both maps stay empty because there are no FTS
     * shadow tables and no views.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = mutableMapOf<String, String>()
        val viewTables = mutableMapOf<String, Set<String>>()
        return InvalidationTracker(
            this,
            shadowTablesMap,
            viewTables,
            "crawling_tasks",
            "crawling_results",
            "local_feeds",
            "user_behaviors",
        )
    }

    /**
     * Deletes every row from the four tables but keeps their definitions; false tells performClear
     * that no foreign keys need handling between them.
     */
    override fun clearAllTables() {
        super.performClear(false, "crawling_tasks", "crawling_results", "local_feeds", "user_behaviors")
    }

    /**
     * Maps LocalContentDao to the converter classes its implementation asks for, so Room can check
     * that each one was supplied.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
        _typeConvertersMap.put(LocalContentDao::class, LocalContentDao_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    /**
     * No auto-migration specs exist, so the returned set is always empty.
     */
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    /**
     * Always returns an empty list, so moving from an older schema version depends on whatever
     * migrations or fallback the builder is given.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations = mutableListOf<Migration>()
        return _autoMigrations
    }

    /**
     * Every call returns the same lazily built DAO.
     */
    override fun contentDao(): LocalContentDao = _localContentDao.value
}
