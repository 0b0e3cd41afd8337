package com.github.zenvonia.zhihu.viewmodel.local

/**
 * Why a task or result was crawled; stored by name.
 */
enum class CrawlingReason {
    FOLLOWING,
    LIKED_CONTENT,
    TOPIC,
    TRENDING,
}
