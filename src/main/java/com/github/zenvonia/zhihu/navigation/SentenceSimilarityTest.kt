/*
 * Serializable navigation destination without arguments, declared as a single data object
 * instance.
 */
package com.github.zenvonia.zhihu.navigation

import kotlinx.serialization.Serializable

@Serializable
data object SentenceSimilarityTest : NavDestination
