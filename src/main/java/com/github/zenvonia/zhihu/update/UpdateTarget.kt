package com.github.zenvonia.zhihu.update

/**
 * Which release asset fits this install.
 */
enum class UpdateTarget {
    ANDROID_FULL,
    ANDROID_LITE,
}
