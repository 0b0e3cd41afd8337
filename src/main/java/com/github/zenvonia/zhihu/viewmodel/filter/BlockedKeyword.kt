package com.github.zenvonia.zhihu.viewmodel.filter

import kotlin.time.Clock

/**
 * Wall-clock time in milliseconds since the Unix epoch; it is not monotonic.
 */
internal fun currentEpochMillis(): Long = Clock.System.now().toEpochMilliseconds()
