/*
 * Carries font key, size, role and locale, plus optional family, weight, italic and sample-text
 * hints, into a metrics lookup.
 */
package org.lorrevex.font

data class FontMetricsRequest(
    val fontKey: String,
    val fontSize: Float,
    val role: FontRole,
    val locale: String,
    val fontFamilies: List<String> = emptyList(),
    val fontWeight: Int = 400,
    val italic: Boolean = false,
    val faceSelectionText: String = "",
)
