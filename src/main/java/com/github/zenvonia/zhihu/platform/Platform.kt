package com.github.zenvonia.zhihu.platform

/**
 * The name shown in "not supported on this platform" notices.
 */
fun getPlatformName(): String = "Android"

// Renamed on the JVM, where its getter would clash with getPlatformName().
@get:JvmName("platformNameProperty")
val platformName: String
    get() = getPlatformName()

/**
 * Whether this is the lite build. This build has one variant, the full one.
 */
fun isLiteVariant(): Boolean = false
