package org.lorrevex.clreq

/**
 * Describes how aggressively line-start and line-end punctuation rules are enforced.
 *
 * The level is checked through [ClreqPunctuationPolicies.forbiddenAtLineStart] and
 * [ClreqPunctuationPolicies.forbiddenAtLineEnd].
 *
 * In practice:
 * - [None] disables the check
 * - [Basic] forbids closing, pause/stop, connector, middle dot, interpunct and slash punctuation at
 *   line starts and opening punctuation at line ends
 * - [GbStyle] additionally forbids slashes at line ends
 * - [Strict] additionally forbids dashes and ellipses at line starts
 */
enum class KinsokuLevel {
    /**
     * Disable CLREQ-driven no-break checks entirely.
     */
    None,
    /**
     * Enable the baseline CLREQ punctuation no-break rules.
     */
    Basic,
    /**
     * Additionally keep slashes away from line ends.
     */
    GbStyle,
    /**
     * Apply the strongest punctuation no-break rules available.
     */
    Strict,
}
