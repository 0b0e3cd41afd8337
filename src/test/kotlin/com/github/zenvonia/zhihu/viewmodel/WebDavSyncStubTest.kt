/*
 * Checks a WebDAV backup and restore of the blocklist against the WebDAV stub. start() boots Koin
 * with the app modules and builds a WebDavSyncViewModel over the content-filter database it
 * resolves. The first app inserts rules and backs them up. Koin is then stopped and the database
 * and webdav.json are deleted, so the second app starts empty, must fail a restore with a wrong
 * password and then restores with the right one.
 */
package com.github.zenvonia.zhihu.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.WebDavStub
import com.github.zenvonia.zhihu.androidZhihuModules
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedKeyword
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedTopic
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedUser
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Against stubs/webdav_stub.py: the blocklist backed up from one app comes back into an app with no
 * data; a wrong password is refused with its message.
 */
@RunWith(RobolectricTestRunner::class)
class WebDavSyncStubTest {
    /**
     * Koin refuses a second startKoin while one is running, so every test must leave it stopped.
     */
    @After
    fun stop() = stopKoin()

    @Test
    fun backupRestoresBlocklistIntoEmptyApp() = runBlocking {
        val application: Application = ApplicationProvider.getApplicationContext()
        WebDavStub("alice", "secret").use { dav ->
            val first = start(application)
            val database = first.database
            database.blockedKeywordDao().insertKeyword(BlockedKeyword(keyword = "广告"))
            database.blockedUserDao().insertUser(BlockedUser("u-1", "Spammer", "spammer"))
            database.blockedTopicDao().insertTopic(BlockedTopic("t-1", "八卦"))
            // The config is saved before backup(), which returns true only when the upload
            // succeeds.
            first.model.save(WebDavConfig(dav.url, "alice", "secret"))
            assertTrue(first.model.backup())

            // A new install: no database and no webdav.json.
            stopKoin()
            application.deleteDatabase("content_filter.db")
            File(application.filesDir, "webdav.json").delete()
            val second = start(application)
            // A default WebDavConfig shows that no saved settings survived the deletion.
            assertEquals(WebDavConfig(), second.model.config)
            assertTrue(second.database.blockedKeywordDao().getAllKeywords().isEmpty())

            second.model.save(WebDavConfig(dav.url, "alice", "wrong"))
            // A refused login returns false and leaves the user-facing message set, and nothing is
            // restored.
            assertFalse(second.model.restore())
            assertEquals("认证失败，请检查用户名和密码", second.model.message)

            second.model.save(WebDavConfig(dav.url, "alice", "secret"))
            assertTrue(second.model.restore())
            // Each of the three rule kinds comes back with the values backed up from the first
            // app.
            assertEquals(listOf("广告"), second.database.blockedKeywordDao().getAllKeywords().map { it.keyword })
            assertEquals(listOf("spammer"), second.database.blockedUserDao().getAllUsers().map { it.urlToken })
            assertEquals(listOf("八卦"), second.database.blockedTopicDao().getAllTopics().map { it.topicName })
        }
    }

    private class App(val database: ContentFilterDatabase, val model: WebDavSyncViewModel)

    /**
     * Callers must stop Koin before calling this again; the two koin.get() arguments are resolved
     * by type from the app modules.
     */
    private fun start(application: Application): App {
        startKoin { modules(androidZhihuModules(application)) }
        val koin = GlobalContext.get()
        val database = koin.get<ContentFilterDatabase>()
        return App(database, WebDavSyncViewModel(koin.get(), database, koin.get()))
    }
}
