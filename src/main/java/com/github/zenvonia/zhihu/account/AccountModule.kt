/*
 * Registers Koin singletons: an OkHttp-backed HTTP client engine, an account repository persisting
 * to an atomic text file at the given path, an account store, and the API environment.
 */
package com.github.zenvonia.zhihu.account

import com.github.zenvonia.zhihu.util.AtomicTextFile
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import io.ktor.client.engine.HttpClientEngine
import kotlinx.io.files.Path
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.dsl.onClose

fun accountModule(accountFile: Path): Module = module {
    single<HttpClientEngine> { createAccountHttpClientEngine() }.onClose { it?.close() }
    single { ZhihuAccountRepository(AtomicTextFile(accountFile)) }
    // Both constructor arguments are resolved by type from this container; the store is closed
    // with the module.
    single { ZhihuAccountStore(get(), get()) }.onClose { it?.close() }
    single<ZhihuApiEnvironment> { ZhihuAccountApiEnvironment(get()) }
}
