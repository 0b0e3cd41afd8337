/*
 * Registers Koin singletons for local data. Koin builds each one on first request from a
 * ContentFilterDatabase, SettingsStore, LocalContentDatabase or ZhihuApiEnvironment that other
 * modules provide.
 */
package com.github.zenvonia.zhihu.data

import com.github.zenvonia.zhihu.filter.ContentOpenTracker
import com.github.zenvonia.zhihu.filter.RemoteHistorySync
import com.github.zenvonia.zhihu.platform.SettingsStore
import com.github.zenvonia.zhihu.reading.ReadingQueueSourceRegistry
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import com.github.zenvonia.zhihu.viewmodel.local.LocalContentDatabase
import com.github.zenvonia.zhihu.viewmodel.local.LocalRecommendationEngine
import com.github.zenvonia.zhihu.viewmodel.local.buildLocalRecommendationEngine

import org.koin.dsl.module
import org.koin.dsl.onClose

/**
 * Data layer Koin module — local data.
 */
val dataModule =
    module {
        // HistoryStorage gets only the browsing-history DAO, not the whole filter database.
        single { HistoryStorage(get<ContentFilterDatabase>().browsingHistoryDao()) }
        single {
            ContentOpenTracker(
                database = get<ContentFilterDatabase>(),
            )
        }
        single { ReadingQueueSourceRegistry(get<ContentFilterDatabase>()) }
        // RemoteHistorySync combines settings with the content-open-event DAO from the same filter
        // database that ContentOpenTracker receives.
        single {
            RemoteHistorySync(
                settings = get<SettingsStore>(),
                dao = get<ContentFilterDatabase>().contentOpenEventDao(),
            )
        }
        // Bound under the LocalRecommendationEngine type. onClose closes the engine when Koin
        // stops or the module unloads, and the ?. call skips a null instance.
        single<LocalRecommendationEngine> {
            buildLocalRecommendationEngine(
                contentDao = get<LocalContentDatabase>().contentDao(),
                environment = get<ZhihuApiEnvironment>(),
            )
        }.onClose { it?.close() }
    }
