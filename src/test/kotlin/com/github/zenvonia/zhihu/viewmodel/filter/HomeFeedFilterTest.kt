/*
 * Checks how HomeFeedFilter applies each kind of blocklist rule to hand-built feed items in a
 * per-test in-memory database. The NLP path uses a deterministic matcher, and a callback records
 * what it is given. Rules go in either through the filter's addKeyword or straight through the
 * DAOs. Each test then calls filter(), which returns the kept items, and reads the reasons the
 * filter stored as blocked-feed records. MapSettings provides the settings that can switch
 * filtering off.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.data.applyPlatformDriver
import com.github.zenvonia.zhihu.filter.ContentOpenTracker
import com.github.zenvonia.zhihu.filter.RemoteHistorySync
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.viewmodel.feed.Feed
import com.github.zenvonia.zhihu.viewmodel.feed.FeedTarget
import com.github.zenvonia.zhihu.viewmodel.feed.FeedTopic
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The blocklist rules on plain items: keywords (exact, regex, case), user, asker, topic, NLP.
 */
@RunWith(RobolectricTestRunner::class)
class HomeFeedFilterTest {
    private val database = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext()) {
        ContentFilterDatabaseConstructor.initialize()
    }.applyPlatformDriver().build()
    private val settings = MapSettings()
    /**
     * Each call to the NLP callback appends the batch of items it was given.
     */
    private val nlpCalls = mutableListOf<List<FeedDisplayItem>>()

    /** Scores 0.9 for any phrase whose first character occurs in the text. */
    private val matcher: KeywordSemanticMatcher = object : KeywordSemanticMatcher {
        // Every phrase that matches scores 0.9, so a match passes any threshold up to 0.9 and
        // fails above it.
        override suspend fun checkBlockedPhrases(text: String, blockedPhrases: List<String>, threshold: Double): List<Pair<String, Double>> =
            blockedPhrases.filter { it.first() in text }.map { it to 0.9 }.filter { it.second >= threshold }
    }

    private val filter: HomeFeedFilter = HomeFeedFilter(
        database,
        settings,
        RemoteHistorySync(settings, database.contentOpenEventDao()),
        ContentOpenTracker(database),
        { nlpCalls += it },
        { matcher },
    )

    @After
    fun close() = database.close()

    /**
     * The author id is uppercased to form the name; the topic, when given, becomes the target's
     * only topic, otherwise there are none.
     */
    private fun item(id: Int, title: String, author: String = "u0", asker: String? = null, topic: String? = null) =
        FeedDisplayItem(
            title = title,
            contentType = "answer",
            contentId = "$id",
            authorId = author,
            authorName = author.uppercase(),
            questionAuthorId = asker,
            feed = Feed(target = FeedTarget(id.toLong(), "answer", topics = listOfNotNull(topic?.let { FeedTopic(it) }))),
        )

    @Test
    fun keywordsMatchExactlyOrByRegexWithOrWithoutCase() = runBlocking {
        assertNull(filter.addKeyword("Kotlin"))
        assertNull(filter.addKeyword("Rust", caseSensitive = true))
        assertNull(filter.addKeyword("^第\\d+集", isRegex = true))
        val items = listOf(item(1, "learning kotlin"), item(2, "rust tips"), item(3, "第12集讨论"), item(4, "看第12集"))
        // kotlin is blocked because Kotlin ignores case; rust tips stays because Rust is
        // case-sensitive; the anchored regex blocks 第12集讨论 but not 看第12集, which starts with 看.
        assertEquals(listOf("2", "4"), filter.filter(items).map { it.contentId })
        val reasons = database.blockedFeedRecordDao().observeAll().first().map { it.title to it.blockedReason }.toSet()
        // Each blocked item is recorded with 关键词: followed by the rule that matched it.
        assertEquals(setOf("learning kotlin" to "关键词: Kotlin", "第12集讨论" to "关键词: ^第\\d+集"), reasons)
    }

    @Test
    fun aRegexThatDoesNotCompileIsRefused() = runBlocking {
        // The unbalanced ( does not compile as a regex and a blank keyword is empty once trimmed;
        // both return an error and store nothing.
        assertNotNull(filter.addKeyword("第(\\d+集", isRegex = true))
        assertNotNull(filter.addKeyword("  "))
        assertEquals(0, database.blockedKeywordDao().getKeywordCount())
    }

    @Test
    fun blockedUsersAskersAndTopicsAreFilteredAndRecorded() = runBlocking {
        database.blockedUserDao().insertUser(BlockedUser("u1", "Bob"))
        database.blockedQuestionAuthorDao().insertUser(BlockedQuestionAuthor("u2", "Carol"))
        database.blockedTopicDao().insertTopic(BlockedTopic("t1", "互联网"))
        // Items 1 to 3 each trip one rule (author, asker, topic); item 4 trips none.
        val items = listOf(item(1, "a", author = "u1"), item(2, "b", asker = "u2"), item(3, "c", topic = "t1"), item(4, "d"))
        assertEquals(listOf("4"), filter.filter(items).map { it.contentId })
        val reasons = database.blockedFeedRecordDao().observeAll().first().map { it.blockedReason }.toSet()
        assertEquals(setOf("屏蔽用户: Bob", "屏蔽提问者: Carol", "屏蔽话题: 互联网"), reasons)
    }

    @Test
    fun nlpPhrasesBlockThroughTheMatcherAndCallBack() = runBlocking {
        database.blockedKeywordDao().insertKeyword(BlockedKeyword(keyword = "剧透", keywordType = KeywordType.NLP_SEMANTIC.name))
        val kept = filter.filter(listOf(item(1, "新剧情"), item(2, "天气")))
        assertEquals(listOf("2"), kept.map { it.contentId })
        // 剧 occurs in 新剧情, so that item is blocked, and the callback receives one batch holding
        // only that item; 天气 is kept.
        assertEquals(listOf(listOf("新剧情")), nlpCalls.map { batch -> batch.map { it.title } })
    }

    @Test
    fun nothingIsFilteredWithTheContentFilterOff() = runBlocking {
        database.blockedUserDao().insertUser(BlockedUser("u1", "Bob"))
        // The filter reads this key from the settings, and false passes every item through even
        // though a user rule matches.
        settings.values["enableContentFilter"] = false
        assertEquals(1, filter.filter(listOf(item(1, "a", author = "u1"))).size)
    }
}

/** An in-memory SettingsStore for tests. */
class MapSettings(val values: MutableMap<String, Any> = mutableMapOf()) : SettingsStore {
    /**
     * Values are cast with as?, so a value of another type falls back to the default: values["k"]
     * = 1 read with getLong returns the default, because an Int is not a Long.
     */
    override fun getBoolean(key: String, default: Boolean) = values[key] as? Boolean ?: default
    override fun getInt(key: String, default: Int) = values[key] as? Int ?: default
    override fun putInt(key: String, value: Int) {
        values[key] = value
    }
    override fun getLong(key: String, default: Long) = values[key] as? Long ?: default
    override fun getFloat(key: String, default: Float) = values[key] as? Float ?: default
    override fun getString(key: String, default: String) = values[key] as? String ?: default
    override fun putFloat(key: String, value: Float) {
        values[key] = value
    }
    override fun putBoolean(key: String, value: Boolean) {
        values[key] = value
    }
    override fun putString(key: String, value: String) {
        values[key] = value
    }
    /**
     * No change is ever reported; the returned handle closes nothing.
     */
    override fun observeKeyChanges(onChange: (String) -> Unit) = AutoCloseable {}
}
