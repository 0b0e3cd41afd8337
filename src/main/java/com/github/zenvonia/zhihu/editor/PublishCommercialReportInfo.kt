/*
 * Carries an integer isReport flag for serialization, with zero as its default.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
data class PublishCommercialReportInfo(
    val isReport: Int = 0,
)
