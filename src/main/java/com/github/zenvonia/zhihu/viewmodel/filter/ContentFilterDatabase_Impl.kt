package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ContentFilterDatabase_Impl : ContentFilterDatabase() {
  private val _contentFilterDao: Lazy<ContentFilterDao> = lazy {
    ContentFilterDao_Impl(this)
  }

  private val _contentOpenEventDao: Lazy<ContentOpenEventDao> = lazy {
    ContentOpenEventDao_Impl(this)
  }

  private val _blockedKeywordDao: Lazy<BlockedKeywordDao> = lazy {
    BlockedKeywordDao_Impl(this)
  }

  private val _blockedUserDao: Lazy<BlockedUserDao> = lazy {
    BlockedUserDao_Impl(this)
  }

  private val _blockedQuestionAuthorDao: Lazy<BlockedQuestionAuthorDao> = lazy {
    BlockedQuestionAuthorDao_Impl(this)
  }

  private val _blockedContentRecordDao: Lazy<BlockedContentRecordDao> = lazy {
    BlockedContentRecordDao_Impl(this)
  }

  private val _blockedTopicDao: Lazy<BlockedTopicDao> = lazy {
    BlockedTopicDao_Impl(this)
  }

  private val _blockedFeedRecordDao: Lazy<BlockedFeedRecordDao> = lazy {
    BlockedFeedRecordDao_Impl(this)
  }

  private val _browsingHistoryDao: Lazy<BrowsingHistoryDao> = lazy {
    BrowsingHistoryDao_Impl(this)
  }

  private val _notInterestedContentDao: Lazy<NotInterestedContentDao> = lazy {
    NotInterestedContentDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(9, "310ae04956bcdacd9eb2d69447ac5459", "e942d1dc43399e6bbeecd4292a7a2a36") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `content_view_records` (`id` TEXT NOT NULL, `targetType` TEXT NOT NULL, `targetId` TEXT NOT NULL, `viewCount` INTEGER NOT NULL, `hasInteraction` INTEGER NOT NULL, `firstViewTime` INTEGER NOT NULL, `lastViewTime` INTEGER NOT NULL, `lastInteractionTime` INTEGER, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `blocked_keywords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyword` TEXT NOT NULL, `keywordType` TEXT NOT NULL, `caseSensitive` INTEGER NOT NULL, `isRegex` INTEGER NOT NULL, `createdTime` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `blocked_users` (`userId` TEXT NOT NULL, `userName` TEXT NOT NULL, `urlToken` TEXT, `avatarUrl` TEXT, `createdTime` INTEGER NOT NULL, PRIMARY KEY(`userId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `blocked_question_authors` (`userId` TEXT NOT NULL, `userName` TEXT NOT NULL, `urlToken` TEXT, `avatarUrl` TEXT, `createdTime` INTEGER NOT NULL, PRIMARY KEY(`userId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `blocked_content_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contentId` TEXT NOT NULL, `contentType` TEXT NOT NULL, `title` TEXT NOT NULL, `excerpt` TEXT, `authorName` TEXT, `authorId` TEXT, `blockedTime` INTEGER NOT NULL, `blockReason` TEXT NOT NULL, `matchedKeywords` TEXT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `blocked_topics` (`topicId` TEXT NOT NULL, `topicName` TEXT NOT NULL, `addedTime` INTEGER NOT NULL, PRIMARY KEY(`topicId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `blocked_feed_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `questionId` INTEGER, `authorName` TEXT, `authorId` TEXT, `url` TEXT, `content` TEXT, `blockedReason` TEXT NOT NULL, `navDestinationJson` TEXT, `feedJson` TEXT, `blockedTime` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `content_open_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contentType` TEXT NOT NULL, `contentId` TEXT NOT NULL, `questionId` INTEGER, `openFrom` TEXT NOT NULL, `openedAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_content_open_events_contentType_contentId` ON `content_open_events` (`contentType`, `contentId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_content_open_events_openedAt` ON `content_open_events` (`openedAt`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `browsing_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `destinationKey` TEXT NOT NULL, `destinationJson` TEXT NOT NULL, `browsedAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_browsing_history_destinationKey` ON `browsing_history` (`destinationKey`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `not_interested_contents` (`contentKey` TEXT NOT NULL, PRIMARY KEY(`contentKey`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '310ae04956bcdacd9eb2d69447ac5459')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `content_view_records`")
        connection.execSQL("DROP TABLE IF EXISTS `blocked_keywords`")
        connection.execSQL("DROP TABLE IF EXISTS `blocked_users`")
        connection.execSQL("DROP TABLE IF EXISTS `blocked_question_authors`")
        connection.execSQL("DROP TABLE IF EXISTS `blocked_content_records`")
        connection.execSQL("DROP TABLE IF EXISTS `blocked_topics`")
        connection.execSQL("DROP TABLE IF EXISTS `blocked_feed_records`")
        connection.execSQL("DROP TABLE IF EXISTS `content_open_events`")
        connection.execSQL("DROP TABLE IF EXISTS `browsing_history`")
        connection.execSQL("DROP TABLE IF EXISTS `not_interested_contents`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onCreate(connection: SQLiteConnection): Unit {
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsContentViewRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsContentViewRecords.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentViewRecords.put("targetType", TableInfo.Column("targetType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentViewRecords.put("targetId", TableInfo.Column("targetId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentViewRecords.put("viewCount", TableInfo.Column("viewCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentViewRecords.put("hasInteraction", TableInfo.Column("hasInteraction", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentViewRecords.put("firstViewTime", TableInfo.Column("firstViewTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentViewRecords.put("lastViewTime", TableInfo.Column("lastViewTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentViewRecords.put("lastInteractionTime", TableInfo.Column("lastInteractionTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysContentViewRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesContentViewRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoContentViewRecords: TableInfo = TableInfo("content_view_records", _columnsContentViewRecords, _foreignKeysContentViewRecords, _indicesContentViewRecords)
        val _existingContentViewRecords: TableInfo = read(connection, "content_view_records")
        if (!_infoContentViewRecords.equals(_existingContentViewRecords)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |content_view_records(com.github.zenvonia.zhihu.viewmodel.filter.ContentViewRecord).
              | Expected:
              |""".trimMargin() + _infoContentViewRecords + """
              |
              | Found:
              |""".trimMargin() + _existingContentViewRecords)
        }
        val _columnsBlockedKeywords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBlockedKeywords.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedKeywords.put("keyword", TableInfo.Column("keyword", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedKeywords.put("keywordType", TableInfo.Column("keywordType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedKeywords.put("caseSensitive", TableInfo.Column("caseSensitive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedKeywords.put("isRegex", TableInfo.Column("isRegex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedKeywords.put("createdTime", TableInfo.Column("createdTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBlockedKeywords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBlockedKeywords: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBlockedKeywords: TableInfo = TableInfo("blocked_keywords", _columnsBlockedKeywords, _foreignKeysBlockedKeywords, _indicesBlockedKeywords)
        val _existingBlockedKeywords: TableInfo = read(connection, "blocked_keywords")
        if (!_infoBlockedKeywords.equals(_existingBlockedKeywords)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |blocked_keywords(com.github.zenvonia.zhihu.viewmodel.filter.BlockedKeyword).
              | Expected:
              |""".trimMargin() + _infoBlockedKeywords + """
              |
              | Found:
              |""".trimMargin() + _existingBlockedKeywords)
        }
        val _columnsBlockedUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBlockedUsers.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedUsers.put("userName", TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedUsers.put("urlToken", TableInfo.Column("urlToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedUsers.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedUsers.put("createdTime", TableInfo.Column("createdTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBlockedUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBlockedUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBlockedUsers: TableInfo = TableInfo("blocked_users", _columnsBlockedUsers, _foreignKeysBlockedUsers, _indicesBlockedUsers)
        val _existingBlockedUsers: TableInfo = read(connection, "blocked_users")
        if (!_infoBlockedUsers.equals(_existingBlockedUsers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |blocked_users(com.github.zenvonia.zhihu.viewmodel.filter.BlockedUser).
              | Expected:
              |""".trimMargin() + _infoBlockedUsers + """
              |
              | Found:
              |""".trimMargin() + _existingBlockedUsers)
        }
        val _columnsBlockedQuestionAuthors: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBlockedQuestionAuthors.put("userId", TableInfo.Column("userId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedQuestionAuthors.put("userName", TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedQuestionAuthors.put("urlToken", TableInfo.Column("urlToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedQuestionAuthors.put("avatarUrl", TableInfo.Column("avatarUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedQuestionAuthors.put("createdTime", TableInfo.Column("createdTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBlockedQuestionAuthors: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBlockedQuestionAuthors: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBlockedQuestionAuthors: TableInfo = TableInfo("blocked_question_authors", _columnsBlockedQuestionAuthors, _foreignKeysBlockedQuestionAuthors, _indicesBlockedQuestionAuthors)
        val _existingBlockedQuestionAuthors: TableInfo = read(connection, "blocked_question_authors")
        if (!_infoBlockedQuestionAuthors.equals(_existingBlockedQuestionAuthors)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |blocked_question_authors(com.github.zenvonia.zhihu.viewmodel.filter.BlockedQuestionAuthor).
              | Expected:
              |""".trimMargin() + _infoBlockedQuestionAuthors + """
              |
              | Found:
              |""".trimMargin() + _existingBlockedQuestionAuthors)
        }
        val _columnsBlockedContentRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBlockedContentRecords.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedContentRecords.put("contentId", TableInfo.Column("contentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedContentRecords.put("contentType", TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedContentRecords.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedContentRecords.put("excerpt", TableInfo.Column("excerpt", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedContentRecords.put("authorName", TableInfo.Column("authorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedContentRecords.put("authorId", TableInfo.Column("authorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedContentRecords.put("blockedTime", TableInfo.Column("blockedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedContentRecords.put("blockReason", TableInfo.Column("blockReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedContentRecords.put("matchedKeywords", TableInfo.Column("matchedKeywords", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBlockedContentRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBlockedContentRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBlockedContentRecords: TableInfo = TableInfo("blocked_content_records", _columnsBlockedContentRecords, _foreignKeysBlockedContentRecords, _indicesBlockedContentRecords)
        val _existingBlockedContentRecords: TableInfo = read(connection, "blocked_content_records")
        if (!_infoBlockedContentRecords.equals(_existingBlockedContentRecords)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |blocked_content_records(com.github.zenvonia.zhihu.viewmodel.filter.BlockedContentRecord).
              | Expected:
              |""".trimMargin() + _infoBlockedContentRecords + """
              |
              | Found:
              |""".trimMargin() + _existingBlockedContentRecords)
        }
        val _columnsBlockedTopics: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBlockedTopics.put("topicId", TableInfo.Column("topicId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedTopics.put("topicName", TableInfo.Column("topicName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedTopics.put("addedTime", TableInfo.Column("addedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBlockedTopics: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBlockedTopics: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBlockedTopics: TableInfo = TableInfo("blocked_topics", _columnsBlockedTopics, _foreignKeysBlockedTopics, _indicesBlockedTopics)
        val _existingBlockedTopics: TableInfo = read(connection, "blocked_topics")
        if (!_infoBlockedTopics.equals(_existingBlockedTopics)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |blocked_topics(com.github.zenvonia.zhihu.viewmodel.filter.BlockedTopic).
              | Expected:
              |""".trimMargin() + _infoBlockedTopics + """
              |
              | Found:
              |""".trimMargin() + _existingBlockedTopics)
        }
        val _columnsBlockedFeedRecords: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBlockedFeedRecords.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedFeedRecords.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedFeedRecords.put("questionId", TableInfo.Column("questionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedFeedRecords.put("authorName", TableInfo.Column("authorName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedFeedRecords.put("authorId", TableInfo.Column("authorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedFeedRecords.put("url", TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedFeedRecords.put("content", TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedFeedRecords.put("blockedReason", TableInfo.Column("blockedReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedFeedRecords.put("navDestinationJson", TableInfo.Column("navDestinationJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedFeedRecords.put("feedJson", TableInfo.Column("feedJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBlockedFeedRecords.put("blockedTime", TableInfo.Column("blockedTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBlockedFeedRecords: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBlockedFeedRecords: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoBlockedFeedRecords: TableInfo = TableInfo("blocked_feed_records", _columnsBlockedFeedRecords, _foreignKeysBlockedFeedRecords, _indicesBlockedFeedRecords)
        val _existingBlockedFeedRecords: TableInfo = read(connection, "blocked_feed_records")
        if (!_infoBlockedFeedRecords.equals(_existingBlockedFeedRecords)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |blocked_feed_records(com.github.zenvonia.zhihu.viewmodel.filter.BlockedFeedRecord).
              | Expected:
              |""".trimMargin() + _infoBlockedFeedRecords + """
              |
              | Found:
              |""".trimMargin() + _existingBlockedFeedRecords)
        }
        val _columnsContentOpenEvents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsContentOpenEvents.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentOpenEvents.put("contentType", TableInfo.Column("contentType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentOpenEvents.put("contentId", TableInfo.Column("contentId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentOpenEvents.put("questionId", TableInfo.Column("questionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentOpenEvents.put("openFrom", TableInfo.Column("openFrom", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsContentOpenEvents.put("openedAt", TableInfo.Column("openedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysContentOpenEvents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesContentOpenEvents: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesContentOpenEvents.add(TableInfo.Index("index_content_open_events_contentType_contentId", false, listOf("contentType", "contentId"), listOf("ASC", "ASC")))
        _indicesContentOpenEvents.add(TableInfo.Index("index_content_open_events_openedAt", false, listOf("openedAt"), listOf("ASC")))
        val _infoContentOpenEvents: TableInfo = TableInfo("content_open_events", _columnsContentOpenEvents, _foreignKeysContentOpenEvents, _indicesContentOpenEvents)
        val _existingContentOpenEvents: TableInfo = read(connection, "content_open_events")
        if (!_infoContentOpenEvents.equals(_existingContentOpenEvents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |content_open_events(com.github.zenvonia.zhihu.viewmodel.filter.ContentOpenEvent).
              | Expected:
              |""".trimMargin() + _infoContentOpenEvents + """
              |
              | Found:
              |""".trimMargin() + _existingContentOpenEvents)
        }
        val _columnsBrowsingHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsBrowsingHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrowsingHistory.put("destinationKey", TableInfo.Column("destinationKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrowsingHistory.put("destinationJson", TableInfo.Column("destinationJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsBrowsingHistory.put("browsedAt", TableInfo.Column("browsedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysBrowsingHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesBrowsingHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesBrowsingHistory.add(TableInfo.Index("index_browsing_history_destinationKey", true, listOf("destinationKey"), listOf("ASC")))
        val _infoBrowsingHistory: TableInfo = TableInfo("browsing_history", _columnsBrowsingHistory, _foreignKeysBrowsingHistory, _indicesBrowsingHistory)
        val _existingBrowsingHistory: TableInfo = read(connection, "browsing_history")
        if (!_infoBrowsingHistory.equals(_existingBrowsingHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |browsing_history(com.github.zenvonia.zhihu.viewmodel.filter.BrowsingHistoryEntry).
              | Expected:
              |""".trimMargin() + _infoBrowsingHistory + """
              |
              | Found:
              |""".trimMargin() + _existingBrowsingHistory)
        }
        val _columnsNotInterestedContents: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotInterestedContents.put("contentKey", TableInfo.Column("contentKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotInterestedContents: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotInterestedContents: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotInterestedContents: TableInfo = TableInfo("not_interested_contents", _columnsNotInterestedContents, _foreignKeysNotInterestedContents, _indicesNotInterestedContents)
        val _existingNotInterestedContents: TableInfo = read(connection, "not_interested_contents")
        if (!_infoNotInterestedContents.equals(_existingNotInterestedContents)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |not_interested_contents(com.github.zenvonia.zhihu.viewmodel.filter.NotInterestedContent).
              | Expected:
              |""".trimMargin() + _infoNotInterestedContents + """
              |
              | Found:
              |""".trimMargin() + _existingNotInterestedContents)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "content_view_records", "blocked_keywords", "blocked_users", "blocked_question_authors", "blocked_content_records", "blocked_topics", "blocked_feed_records", "content_open_events", "browsing_history", "not_interested_contents")
  }

  public override fun clearAllTables() {
    super.performClear(false, "content_view_records", "blocked_keywords", "blocked_users", "blocked_question_authors", "blocked_content_records", "blocked_topics", "blocked_feed_records", "content_open_events", "browsing_history", "not_interested_contents")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ContentFilterDao::class, ContentFilterDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ContentOpenEventDao::class, ContentOpenEventDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BlockedKeywordDao::class, BlockedKeywordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BlockedUserDao::class, BlockedUserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BlockedQuestionAuthorDao::class, BlockedQuestionAuthorDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BlockedContentRecordDao::class, BlockedContentRecordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BlockedTopicDao::class, BlockedTopicDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BlockedFeedRecordDao::class, BlockedFeedRecordDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BrowsingHistoryDao::class, BrowsingHistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NotInterestedContentDao::class, NotInterestedContentDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun contentFilterDao(): ContentFilterDao = _contentFilterDao.value

  public override fun contentOpenEventDao(): ContentOpenEventDao = _contentOpenEventDao.value

  public override fun blockedKeywordDao(): BlockedKeywordDao = _blockedKeywordDao.value

  public override fun blockedUserDao(): BlockedUserDao = _blockedUserDao.value

  public override fun blockedQuestionAuthorDao(): BlockedQuestionAuthorDao = _blockedQuestionAuthorDao.value

  public override fun blockedContentRecordDao(): BlockedContentRecordDao = _blockedContentRecordDao.value

  public override fun blockedTopicDao(): BlockedTopicDao = _blockedTopicDao.value

  public override fun blockedFeedRecordDao(): BlockedFeedRecordDao = _blockedFeedRecordDao.value

  public override fun browsingHistoryDao(): BrowsingHistoryDao = _browsingHistoryDao.value

  public override fun notInterestedContentDao(): NotInterestedContentDao = _notInterestedContentDao.value
}
