package com.github.zenvonia.zhihu.viewmodel

import com.github.zenvonia.zhihu.util.twoDigitString
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.number
import kotlinx.datetime.toLocalDateTime

private const val CUSTOM_AI_SUMMARY_PROMPT =
    "你是知乎内容的阅读助手。请用简体中文总结用户发来的知乎内容：" +
        "先用一两句话概括核心观点，再分条列出主要论据、事实或建议，" +
        "最后指出值得注意的前提或争议。只依据原文，不要编造；用纯文本回答，不要使用 Markdown 标记。"

/**
 * Format epoch seconds into "YYYY-MM-DD HH:mm:ss" in the system default timezone.
 */
fun formatArticleDateTime(seconds: Long): String {
    // Uses the device's current zone. Epoch 0 renders as year 1970, hour 08 in a UTC+8 zone.
    val ldt = Instant.fromEpochSeconds(seconds).toLocalDateTime(TimeZone.currentSystemDefault())
    // The year is zero-padded to four digits, so year 987 prints as "0987".
    return "${ldt.year.toString().padStart(4, '0')}-" +
        "${ldt.month.number.twoDigitString()}-" +
        "${ldt.day.twoDigitString()} " +
        "${ldt.hour.twoDigitString()}:" +
        "${ldt.minute.twoDigitString()}:" +
        ldt.second.twoDigitString()
}
