package com.github.zenvonia.zhihu.viewmodel.filter

import kotlin.time.Clock

/**
 * Wall-clock epoch milliseconds; not monotonic, so values can jump backwards.
 */
private fun currentEpochMillis(): Long = Clock.System.now().toEpochMilliseconds()
