package com.github.zenvonia.zhihu.reading

import kotlinx.serialization.Serializable

/** The transition spoken before each item after the first; {index} counts from 1. */
const val DEFAULT_READING_TRANSITION = "第{index}条，共{total}条。{title}"

/**
 * What is read of each item: the selected fields that are enabled, in the selected order, or the
 * custom template when it is not blank.
 */
@Serializable
data class ReadingPreferences(
    val selectedFields: List<ReadingTemplateField> = ReadingTemplateField.entries,
    val enabledFields: Set<ReadingTemplateField> = ReadingTemplateField.entries.toSet(),
    val schemaVersion: Int = 1,
    val customTemplate: String = "",
    val transitionText: String = DEFAULT_READING_TRANSITION,
)
