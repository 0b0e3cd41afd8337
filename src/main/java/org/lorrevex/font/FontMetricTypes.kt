package org.lorrevex.font

/** A face's metrics as its tables give them, in pixels at the requested size. */
data class RawFontMetrics(
    val ascent: Float,
    val descent: Float,
    val lineGap: Float = 0f,
)

/** Which metrics set a line's ascent and descent. */
enum class FontMetricsPolicy {
    /** The face's own ascent and descent. */
    Raw,

    /** The ideographic em box, centred on the central baseline. */
    IdeographicEmBox,
}

/** How baselines of mixed faces are aligned. */
enum class BaselinePolicy {
    Alphabetic,
    IdeographicCentral,
}

/** The baseline a face sits on. */
enum class BaselineClass {
    Roman,
    Ideographic,
}

/** Where metrics came from. */
enum class FontMetricSource {
    RawTables,
    Synthesized,
}
