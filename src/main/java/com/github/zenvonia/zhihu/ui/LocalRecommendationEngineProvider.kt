/*
 * Wraps a Koin scope lookup as a zero-argument function, so each call resolves
 * LocalRecommendationEngine from the stored scope with the stored qualifier and parameters.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.viewmodel.local.LocalRecommendationEngine
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class LocalRecommendationEngineProvider(
    private val scope: Scope,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> LocalRecommendationEngine {
    override fun invoke(): LocalRecommendationEngine =
        scope.get(LocalRecommendationEngine::class, qualifier, parameters)
}
