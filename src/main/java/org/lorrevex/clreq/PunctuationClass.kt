package org.lorrevex.clreq

/**
 * High-level CLREQ punctuation categories used by [ClreqPunctuationPolicies].
 *
 * These classes collapse many Unicode punctuation code points into a small set of behavior
 * buckets so width and Kinsoku decisions can be made from one table.
 */
enum class PunctuationClass {
    /**
     * Opening punctuation such as `（`, `【`, or `《`.
     *
     * This class has a half-width default glyph body and may not end a line.
     */
    Opening,

    /**
     * Closing punctuation such as `）`, `】`, or `》`.
     *
     * The glyph is treated as a half-width body with a full-em default advance.
     */
    Closing,

    /**
     * Pause-or-stop punctuation such as `，`, `。`, `；`, or `：`.
     *
     * These marks have a half-width default glyph body and may not start a line.
     */
    PauseOrStop,

    /**
     * The middle dot `·`.
     */
    MiddleDot,

    /**
     * Interpuncts such as the katakana interpunct `・`, `•`, or `‧`.
     */
    Interpunct,

    /**
     * Short connectors such as `-`, `–`, `~`, and `～`.
     */
    Connector,

    /**
     * Slash-like separators such as `/` and `／`.
     *
     * These are constrained Kinsoku candidates at line end and, in GB-style fixed-width contexts,
     * may also be forced to half-width.
     */
    Solidus,

    /**
     * Ellipsis marks such as `…` or `⋯`.
     *
     * They are kept from starting a line only under the strict Kinsoku level.
     */
    Ellipsis,

    /**
     * Dash-like punctuation such as em dash or two-em dash.
     *
     * The two-em dash takes two ems by default; dashes are kept from starting a line only under the
     * strict Kinsoku level.
     */
    Dash,

    /**
     * Everything that is not part of the CLREQ punctuation-specific behavior set.
     */
    Other,
}
