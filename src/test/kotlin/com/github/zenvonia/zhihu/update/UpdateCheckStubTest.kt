/*
 * Starts Koin with the app's full androidZhihuModules and takes UpdateController and
 * InstalledBuild from it, so the check runs with the app's own wiring. ReleaseStub publishes a
 * release whose version code is compared with the installed build's. A code one higher gives
 * UpdateState.Available, and an equal code gives UpToDate. showUpdateCheckResult turns the
 * controller's state into a message through the sink.
 */
package com.github.zenvonia.zhihu.update

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.ReleaseStub
import com.github.zenvonia.zhihu.androidZhihuModules
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.ui.showUpdateCheckResult
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * Against stubs/release_stub.py, the app's update check (through the mirror, as the settings switch
 * sets it) offers a release newer than the installed build and says none for an equal one.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckStubTest {
    @After
    fun stop() = stopKoin()

    @Test
    fun newerReleaseIsOfferedAndEqualOneIsNot() = runBlocking {
        val application: Application = ApplicationProvider.getApplicationContext()
        startKoin { modules(androidZhihuModules(application)) }
        val controller = GlobalContext.get().get<UpdateController>()
        val installed = GlobalContext.get().get<InstalledBuild>()
        val messages = mutableListOf<String>()
        val sink = object : UserMessageSink {
            override fun showShortMessage(message: String) { messages += message }
            override fun showLongMessage(message: String) { messages += message }
        }
        ReleaseStub().use { releases ->
            controller.setAcceleration(GitHubAcceleration.ENABLED)

            // versionCode + 1 makes the release exactly one build newer; "9.9.9" is the name the
            // message quotes.
            releases.publish("9.9.9", installed.versionCode + 1)
            val offered = controller.check()
            assertEquals(installed.versionCode + 1, (offered as UpdateState.Available).update.versionCode)
            // Reads controller.state rather than the returned value, so check must also have
            // stored Available there.
            showUpdateCheckResult(sink, controller.state)
            assertEquals(listOf("发现新版本 9.9.9"), messages)

            // The name differs but the code equals the installed one, and the expected UpToDate
            // shows the code, not the name, decides.
            releases.publish("same", installed.versionCode)
            assertEquals(UpdateState.UpToDate, controller.check())
        }
    }
}
