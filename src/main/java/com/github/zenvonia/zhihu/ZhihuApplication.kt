package com.github.zenvonia.zhihu

import android.app.Application
import coil3.SingletonImageLoader
import com.github.zenvonia.zhihu.account.createImageLoader
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/** Starts Koin with the app's modules and sets Coil's image loader once per process. */
class ZhihuApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@ZhihuApplication)
            modules(androidZhihuModules(this@ZhihuApplication))
        }
        SingletonImageLoader.setSafe(::createImageLoader)
    }
}
