/*
 * Resolves a ContentFilterDatabase on demand: each invoke looks up the Koin scope tied to the
 * given component and fetches the instance with the stored qualifier and parameter factory, so it
 * works as a lazy initializer.
 */
package com.github.zenvonia.zhihu.reading

import android.content.ComponentCallbacks
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ContentFilterDatabaseProvider(
    private val component: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<ContentFilterDatabase> {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): ContentFilterDatabase =
        component.getKoinScope().get<ContentFilterDatabase>(qualifier, parameters)
}
