package com.github.zenvonia.zhihu

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/** Starts Koin with the app's modules once per process. */
class ZhihuApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@ZhihuApplication)
            modules(androidZhihuModules(this@ZhihuApplication))
        }
    }
}
