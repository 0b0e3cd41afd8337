/*
 * Drives the login flows against the site stub, each test starting its own stub through use so it
 * stops even when an assertion fails. Account stores save to temporary paths that the @After step
 * deletes. The sink gathers user messages so tests can check exactly what was shown. Helpers read
 * the stub's codes page, walk a Compose dialog's semantics and decode QR bitmaps with ZXing.
 */
package com.github.zenvonia.zhihu.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.test.core.app.ApplicationProvider
import com.github.zenvonia.zhihu.AppUnderTest
import com.github.zenvonia.zhihu.AppUnderTest.click
import com.github.zenvonia.zhihu.AppUnderTest.descendants
import com.github.zenvonia.zhihu.AppUnderTest.testTag
import com.github.zenvonia.zhihu.QRCodeScanActivity
import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.androidZhihuModules
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.ui.PhoneLoginState
import com.github.zenvonia.zhihu.ui.subscreens.IdentityManagementState
import com.github.zenvonia.zhihu.ui.subscreens.createSubAccount
import com.github.zenvonia.zhihu.ui.subscreens.loadIdentities
import com.github.zenvonia.zhihu.ui.subscreens.switchToAccount
import com.github.zenvonia.zhihu.util.AtomicTextFile
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.github.zenvonia.zhihu.CaptureActivity
import com.google.zxing.client.android.Intents
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.io.files.Path
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The login jobs against stubs/site_stub.py: phone number with captcha and SMS code, a QR code
 * confirmed by a second signed-in client, the scan activity's result, identities and a sub-account.
 */
@RunWith(RobolectricTestRunner::class)
class LoginStubTest {
    /**
     * Every temporary account file is added here so deleteFiles removes it after each test, passed
     * or failed.
     */
    private val files = mutableListOf<File>()
    /**
     * Short and long messages land in one list in arrival order, so a test can assert the full
     * sequence.
     */
    private val messages = mutableListOf<String>()
    private val sink = object : UserMessageSink {
        override fun showShortMessage(message: String) { messages += message }
        override fun showLongMessage(message: String) { messages += message }
    }

    private fun newStore(): ZhihuAccountStore {
        // The temp file is deleted right away so the store starts with no saved account, only a
        // free path to write to.
        val file = File.createTempFile("account", ".json").apply { delete() }.also { files += it }
        return ZhihuAccountStore(ZhihuAccountRepository(AtomicTextFile(Path(file.path))), createAccountHttpClientEngine())
    }

    @After
    fun deleteFiles() {
        files.forEach { it.delete() }
    }

    /** What the person would read off the captcha picture and the SMS (a stub-only page). */
    private suspend fun codes(store: ZhihuAccountStore) =
        Json.parseToJsonElement(store.client.httpClient().get("https://www.zhihu.com/_stub/login-codes").bodyAsText()).jsonObject

    @Test
    fun phoneLoginShowsWrongCodesAndSignsIn() = runBlocking {
        SiteStub().use {
            val store = newStore()
            val client = ZhihuPhoneLoginClient(createAccountHttpClientEngine())
            // The number 13800000002 belongs to the stub's Bob, as the final assertions show.
            val state = PhoneLoginState().apply { phoneNumber.value = "13800000002" }
            var signedIn: String? = null

            state.refreshCaptcha(client)
            val firstPicture = state.captchaImageBase64.value
            assertNotNull(firstPicture)
            state.captchaText.value = "abcd"
            state.sendDigits(client)
            assertEquals("图形验证码错误，请重新输入", state.errorMessage.value)
            // A rejected captcha makes the state fetch a fresh picture, so the text typed next
            // must match the new one.
            assertTrue(state.captchaImageBase64.value != firstPicture)

            // The last entry is the captcha issued by that refresh; earlier ones no longer count.
            state.captchaText.value = codes(store)["captchas"]!!.jsonArray.last().jsonPrimitive.content
            state.sendDigits(client)
            assertEquals(null, state.errorMessage.value)
            assertTrue(state.digitsSent.value)

            state.digits.value = "1"
            state.signIn(client, store) { signedIn = it }
            assertEquals("短信验证码错误或已过期", state.errorMessage.value)
            // SMS codes are keyed by the number with the +86 prefix, so "+8613800000002" holds the
            // code for this login.
            state.digits.value = codes(store)["sms"]!!.jsonObject["+8613800000002"]!!.jsonPrimitive.content
            state.signIn(client, store) { signedIn = it }
            assertEquals("Bob", signedIn)
            assertEquals("bob", store.session.urlToken)
            client.close()
            store.close()
        }
    }

    @Test
    fun qrLoginCompletesOnceAnotherClientConfirms() = runBlocking {
        SiteStub().use { site ->
            val store = newStore()
            val alice = site.signIn("alice", File.createTempFile("account", ".json").apply { delete() }.also { files += it })
            val shown = mutableStateOf<ZhihuQrLoginCode?>(null)
            // awaitQrLogin polls every 100 ms and hands each code it shows to the callback, which
            // fills shown.
            val login = async { awaitQrLogin(store, { shown.value = it }, pollMillis = 100) }
            // delay suspends this loop, which gives the async job the chance to run and publish
            // its first code.
            while (shown.value == null) kotlinx.coroutines.delay(50)

            // The official app reads the picture, then confirms as Alice.
            val scanned = decodeQr(generateQrLoginBitmap(shown.value!!.link).asAndroidBitmap())
            assertTrue(scanned.startsWith(QRCodeScanActivity.LOGIN_PREFIX))
            // 300 ms is about three polls; the job must still be waiting, because nobody has
            // confirmed yet.
            kotlinx.coroutines.delay(300)
            assertTrue(login.isActive)
            confirmQrLogin(alice, scanned)
            // Once Alice confirms, the poll finishes with true and the new store's session belongs
            // to Alice.
            assertTrue(login.await())
            assertEquals("Alice", store.session.username)
            alice.close()
            store.close()
        }
    }

    @Test
    fun scanActivityHandsBackOnlyLoginCodes() {
        val application = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The test application starts no Koin, so the app's modules are loaded here; stopKoin
        // first drops any earlier context.
        stopKoin()
        startKoin {
            androidContext(application)
            modules(androidZhihuModules(application))
        }
        // The link goes through bitmap generation and decoding, so the result proves the drawn
        // code reads back exactly.
        val link = QRCodeScanActivity.LOGIN_PREFIX + "qr0123?/api/login"
        val scannedText = decodeQr(generateQrLoginBitmap(link).asAndroidBitmap())
        assertEquals(Activity.RESULT_OK to link, scan(scannedText))
        // A text without the login prefix still reaches the confirm dialog, yet ends as
        // RESULT_CANCELED with no extra.
        assertEquals(Activity.RESULT_CANCELED to null, scan("https://example.com/other"))
        stopKoin()
    }

    /** Runs QRCodeScanActivity, hands [text] in as the capture activity's result, confirms it. */
    private fun scan(text: String): Pair<Int, String?> {
        // setup takes the activity through create, start and resume, which makes it start the
        // capture activity for a result.
        val activity = Robolectric.buildActivity(QRCodeScanActivity::class.java).setup().get()
        AppUnderTest.idle(activity)
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, capture.intent.component!!.className)
        // Hands back the capture result as ZXing's scan intent would, with the text under
        // Intents.Scan.RESULT.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text))
        AppUnderTest.idle(activity)
        // The confirm button lives in a dialog window, outside the activity's content, so
        // dialogNode looks it up there.
        dialogNode("qr_scan_confirm").click()
        AppUnderTest.idle(activity)
        assertTrue(activity.isFinishing)
        return shadowOf(activity).resultCode to shadowOf(activity).resultIntent?.getStringExtra(QRCodeScanActivity.EXTRA_SCAN_RESULT)
    }

    @Test
    fun identitiesCreateSwitchAndRemove() = runBlocking {
        SiteStub().use { site ->
            val store = site.signIn("bob", File.createTempFile("account", ".json").apply { delete() }.also { files += it })
            val bob = store.accounts.single()
            val state = mutableStateOf(IdentityManagementState())
            loadIdentities(store, state)
            assertEquals(listOf("Bob"), state.value.accounts.map { it.name })
            assertTrue(state.value.canCreateSubAccount)

            var wentBack = false
            val navigator = object : Navigator {
                override fun onNavigate(destination: NavDestination) = Unit
                override fun onNavigateBack() { wentBack = true }
            }
            // Creating the sub-account adds it to the list, switches the session to it, navigates
            // back and posts a single message.
            createSubAccount(store, state, sink, navigator)
            assertEquals(listOf("Bob", "Bob 的新账号"), state.value.accounts.map { it.name })
            assertEquals("Bob 的新账号", store.session.username)
            assertEquals(state.value.currentAccountId, store.session.id)
            assertTrue(wentBack)
            assertEquals(2, store.accounts.size)

            // Saved before switching, because session.id changes to Bob's once switchToAccount has
            // run.
            val sub = store.session.id
            switchToAccount(store, bob, sink)
            assertEquals("Bob", store.session.username)
            store.removeAccount(sub)
            assertEquals(listOf(bob.id), store.accounts.map { it.id })
            // Only the creation message was posted; switching and removing added nothing to the
            // sink.
            assertEquals(listOf("新账号已创建并初始化，正在重新加载"), messages)
            store.close()
        }
    }

    /** A node of the open Compose dialog (its own window) by test tag. */
    private fun dialogNode(tag: String): SemanticsNode {
        // Depth-first search of the dialog's view tree for the first view that is a Compose root.
        fun find(view: View): RootForTest? = view as? RootForTest
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        val root = checkNotNull(find(ShadowDialog.getLatestDialog().window!!.decorView)) { "no dialog" }
        // Measuring and laying out first makes the semantics tree match what the dialog shows now.
        root.measureAndLayoutForTest()
        val top = root.semanticsOwner.unmergedRootSemanticsNode
        // The root itself is searched as well; first throws NoSuchElementException when no node
        // carries the tag.
        return (listOf(top) + top.descendants()).first { it.testTag() == tag }
    }

    /**
     * Copies the ARGB pixels row by row (stride = width) into ZXing's luminance source; decode
     * throws if no QR code is found.
     */
    private fun decodeQr(bitmap: android.graphics.Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }
}
