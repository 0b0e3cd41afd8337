package org.lorrevex.clreq

/**
 * Describes whether line-end pause and stop punctuation may hang into the trailing margin.
 */
enum class HangingPunctuationStyle {
    /**
     * Disable hanging-punctuation allowances entirely.
     */
    Disabled,
    /**
     * Allow line-end pause and stop punctuation to hang into the trailing margin.
     */
    PauseStops,
}
