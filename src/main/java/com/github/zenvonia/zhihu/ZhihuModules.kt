/*
 * Builds the Koin module list used by the Android app. It combines the account, database, data and
 * shared modules with an inline module of singletons that need the Android Context: build info,
 * settings, config files under filesDir, notifications, the mobile client and the home feed
 * filter. Every binding is a single, so each is built once, on its first lookup.
 */
package com.github.zenvonia.zhihu

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.pm.PackageInfoCompat
import com.github.zenvonia.zhihu.account.accountModule
import com.github.zenvonia.zhihu.ai.CustomAiConfigFile
import com.github.zenvonia.zhihu.data.dataModule
import com.github.zenvonia.zhihu.data.databaseModule
import com.github.zenvonia.zhihu.navigation.AndroidArticleNavigationHandoff
import com.github.zenvonia.zhihu.nlp.PhraseSimilarityMatcher
import com.github.zenvonia.zhihu.notification.AndroidNotificationSettingsStore
import com.github.zenvonia.zhihu.notification.NotificationSettingsStore
import com.github.zenvonia.zhihu.platform.androidUserMessageSink
import com.github.zenvonia.zhihu.platform.androidSettingsStore
import com.github.zenvonia.zhihu.platform.isLiteVariant
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.update.InstalledBuild
import com.github.zenvonia.zhihu.update.UpdateTarget
import com.github.zenvonia.zhihu.util.AtomicTextFile
import com.github.zenvonia.zhihu.viewmodel.AndroidMobileClientProvider
import com.github.zenvonia.zhihu.viewmodel.MobileClientProvider
import com.github.zenvonia.zhihu.viewmodel.WebDavConfigFile
import com.github.zenvonia.zhihu.viewmodel.filter.HomeFeedFilter
import com.github.zenvonia.zhihu.viewmodel.filter.KeywordSemanticMatcher
import java.io.File
import kotlinx.io.files.Path
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The account store reads and writes account.json in the app's private files directory.
 */
fun androidZhihuModules(context: Context): List<Module> = listOf(
    accountModule(Path(File(context.filesDir, "account.json").path)),
    databaseModule(context),
    dataModule,
    zhihuSharedModule,
    module {
    // Bound as a singleton, so every screen that resolves it gets the same handoff object.
    single<AndroidArticleNavigationHandoff> { AndroidArticleNavigationHandoff() }
    single {
        // Built once, on first request, so the package manager is queried a single time per
        // process. Flags 0 is enough because only the version name and code are read.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // metaData is null when the manifest declares no meta-data, so the hash falls back to
        // "unknown".
        val meta = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA,
        ).metaData
        // The long version code is narrowed to Int. A missing versionName becomes an empty string.
        InstalledBuild(
            packageInfo.versionName.orEmpty(),
            PackageInfoCompat.getLongVersionCode(packageInfo).toInt(),
            meta?.getString("com.github.zenvonia.zhihu.GIT_HASH") ?: "unknown",
            if (isLiteVariant()) UpdateTarget.ANDROID_LITE else UpdateTarget.ANDROID_FULL,
        )
    }
    // Bound under the SettingsStore interface, which is the type that MainActivity and the login
    // navigation resolve.
    single<SettingsStore> { context.androidSettingsStore() }
    // Kept in webdav.json and written through AtomicTextFile; the custom AI config below follows
    // the same pattern with custom_ai.json.
    single<WebDavConfigFile> {
        WebDavConfigFile(AtomicTextFile(Path(File(context.filesDir, "webdav.json").path)))
    }
    single<CustomAiConfigFile> {
        CustomAiConfigFile(AtomicTextFile(Path(File(context.filesDir, "custom_ai.json").path)))
    }
    // The application context is used because this singleton outlives any single screen.
    single<NotificationSettingsStore> {
        AndroidNotificationSettingsStore(context.applicationContext)
    }
    // Koin fills each get() from the type of the matching constructor parameter, using the
    // bindings in this list.
    single<MobileClientProvider> {
        AndroidMobileClientProvider(
            get(),
            get(),
            get(),
        )
    }
    // PhraseSimilarityMatcher is bound as the KeywordSemanticMatcher that HomeFeedFilter resolves
    // through one of its get() calls.
    single<KeywordSemanticMatcher> { PhraseSimilarityMatcher() }
    // The last argument receives the blocked items and shows a short message. For 3 items whose
    // first title is longer than ten characters, the message shows that title's first 10
    // characters, then "...", then the count 3.
    single<HomeFeedFilter> {
        HomeFeedFilter(
            get(),
            get(),
            get(),
            get(),
            { blocked ->
                context.androidUserMessageSink().showShortMessage(
                    "NLP 已屏蔽 ${blocked.first().title.take(10)}... 等 ${blocked.size} 条内容",
                )
            },
        )
    }
}
)
