package com.github.zenvonia.zhihu.viewmodel.filter

import kotlin.time.Clock

/**
 * Wall-clock milliseconds since the Unix epoch, which can jump if the device clock changes.
 */
private fun currentEpochMillis(): Long = Clock.System.now().toEpochMilliseconds()
