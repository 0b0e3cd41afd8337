package com.github.zenvonia.zhihu.viewmodel.local

import androidx.room.TypeConverter

/**
 * Stores the crawling enums as their names; an unknown name throws IllegalArgumentException.
 */
class LocalDatabaseConverters {
    @TypeConverter
    fun fromCrawlingReason(reason: CrawlingReason): String = reason.name

    @TypeConverter
    fun toCrawlingReason(value: String): CrawlingReason = CrawlingReason.valueOf(value)

    @TypeConverter
    fun fromCrawlingStatus(status: CrawlingStatus): String = status.name

    @TypeConverter
    fun toCrawlingStatus(value: String): CrawlingStatus = CrawlingStatus.valueOf(value)
}
