package org.lorrevex.math.parser

// Bounds for macro expansion: nesting depth and total number of output tokens.
data class MacroExpansionLimits(
    val maximumDepth: Int = 32,
    val maximumOutputTokens: Int = 20_000,
) {
    /**
     * Zero depth is allowed, but at least one output token is required. Values out of range throw
     * IllegalArgumentException.
     */
    init {
        require(maximumDepth in 0..512) { "maximumDepth must be between 0 and 512" }
        require(maximumOutputTokens in 1..250_000) { "maximumOutputTokens must be between 1 and 250000" }
    }
}
