package com.belbenor.syntaxmp.builtins.css

/**
 * Interpolation options for the CSS highlighter. [opener] is the token that opens
 * an interpolation, or null when interpolation is not recognized.
 */
data class CssInterpolationOptions(val opener: String?) {
    companion object {
        /**
         * As a data class, this equals any instance built with a null opener.
         */
        val None = CssInterpolationOptions(null)
        val HashBrace = CssInterpolationOptions("#{")
    }
}
