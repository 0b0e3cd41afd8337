package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Commercial report flag, serialized as `is_report`; defaults to true.
 */
@Serializable
data class CommercialReportInfo(
    @SerialName("is_report") val isReport: Boolean = true,
)
