/*
 * Tests account sign-in through pasted cookie text against the site stub. A ZhihuAccountStore over
 * a temp account file is shared by the login calls and an AccountSettingsModel, which shows
 * changes only after reload(). A message sink records every message in order, short and long
 * alike, so the test can check what the user was told.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.SiteStub
import com.github.zenvonia.zhihu.account.ZhihuAccountRepository
import com.github.zenvonia.zhihu.account.ZhihuAccountStore
import com.github.zenvonia.zhihu.account.createAccountHttpClientEngine
import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.ui.subscreens.switchToAccount
import com.github.zenvonia.zhihu.util.AtomicTextFile
import kotlinx.coroutines.runBlocking
import kotlinx.io.files.Path
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Against stubs/site_stub.py: pasted cookies of a session it issued sign Bob in and the account
 * screen's state shows him; a bad cookie is refused with its message; a saved account is switched back to.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTabStubTest {
    @Test
    fun pastedCookiesLogInAndABadCookieIsRefused() = runBlocking {
        // Deleted at once, so the repository starts with no saved account.
        val accountFile = File.createTempFile("account", ".json").apply { delete() }
        val messages = mutableListOf<String>()
        val sink = object : UserMessageSink {
            override fun showShortMessage(message: String) { messages += message }
            override fun showLongMessage(message: String) { messages += message }
        }
        try {
            SiteStub().use { site ->
                val store = ZhihuAccountStore(
                    ZhihuAccountRepository(AtomicTextFile(Path(accountFile.path))),
                    createAccountHttpClientEngine(),
                )
                val model = AccountSettingsModel(store)
                assertFalse(model.state.login)

                // The cookie text holds _xsrf and a z_c0 token the stub issued for bob, and the
                // call reports success.
                assertTrue(loginWithCookieText(store, "_xsrf=abc; z_c0=${site.token(store, "bob")}", sink))
                model.reload()
                // Login flag, a second flag, username, avatar, id and url token all come from the
                // session the store now holds.
                assertEquals(AccountSettingsAccountState(true, true, "Bob", store.session.avatarUrl, store.session.id, "bob"), model.state)

                // A token the stub did not issue is refused. The message still says the cookie was
                // set, then that verification failed.
                assertFalse(loginWithCookieText(store, "z_c0=not-a-session", sink))
                assertEquals(listOf("Cookie设置成功并验证登录状态", "Cookie设置成功，但验证登录失败，请检查Cookie是否有效"), messages)
                model.reload()
                // After the refusal the model still shows Bob, so a failed login does not replace
                // the current session.
                assertEquals("Bob", model.state.username)

                // Signing Carol in makes Bob the only other saved account, which switchToAccount
                // then restores.
                assertTrue(loginWithCookieText(store, "z_c0=${site.token(store, "carol")}", sink))
                model.reload()
                assertEquals("bob", model.otherAccounts.single().session.urlToken)
                switchToAccount(store, model.otherAccounts.single(), sink)
                model.reload()
                assertEquals("bob", model.state.urlToken)
                store.close()
            }
        } finally {
            // In `finally`, so the account file is removed even when an assertion fails.
            accountFile.delete()
        }
    }
}
