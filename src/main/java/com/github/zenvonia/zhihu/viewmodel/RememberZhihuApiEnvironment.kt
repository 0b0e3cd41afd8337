package com.github.zenvonia.zhihu.viewmodel

import androidx.compose.runtime.Composable
import org.koin.compose.koinInject

/**
 * The environment bound in accountModule. It always carries the current account's cookies, so
 * authenticated only documents that the caller needs them.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun rememberZhihuApiEnvironment(authenticated: Boolean): ZhihuApiEnvironment = koinInject()
