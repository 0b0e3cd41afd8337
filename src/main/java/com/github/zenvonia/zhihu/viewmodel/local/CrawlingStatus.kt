package com.github.zenvonia.zhihu.viewmodel.local

/**
 * Lifecycle of a crawling task; stored by name.
 */
enum class CrawlingStatus {
    PENDING,
    RUNNING,
    COMPLETED,
    FAILED,
}
