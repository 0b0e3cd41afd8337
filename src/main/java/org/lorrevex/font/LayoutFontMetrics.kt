package org.lorrevex.font

/**
 * Resolved vertical metrics together with the policies and source they came from.
 */
data class LayoutFontMetrics(
    val ascent: Float,
    val descent: Float,
    val baselineOffset: Float,
    val policy: FontMetricsPolicy,
    val baselinePolicy: BaselinePolicy,
    val baselineClass: BaselineClass = BaselineClass.Roman,
    val metricBox: MetricBox = MetricBox.RawFontBox,
    val source: FontMetricSource = FontMetricSource.RawTables,
    val reason: String = "",
)
