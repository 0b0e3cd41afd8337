package org.lorrevex.clreq

interface KinsokuMode {
    fun resolve(measureEm: Float): ResolvedKinsoku

    /** Use one fixed Kinsoku level for every line. */
    data class Fixed(
        val level: KinsokuLevel,
        val hanging: HangingPunctuationStyle = HangingPunctuationStyle.Disabled,
    ) : KinsokuMode {
        /**
         * measureEm is ignored, so every line gets the same level and hanging.
         */
        override fun resolve(measureEm: Float): ResolvedKinsoku = ResolvedKinsoku(
            level = level,
            hanging = hanging,
            label = "Fixed:${level}${if (hanging != HangingPunctuationStyle.Disabled) "+Hang" else ""}",
        )
    }

    /**
     * Choose hanging and Kinsoku behavior at resolve time from the effective line measure.
     *
     * Very narrow columns opt into punctuation hanging; up to [gbAboveEm] basic rules apply, wider
     * columns use GB-style rules, and beyond [strictAboveEm] strict rules apply.
     */
    data class MeasureAdaptive(
        val hangBelowEm: Float = 14f,
        val gbAboveEm: Float = 24f,
        val strictAboveEm: Float = 32f,
    ) : KinsokuMode {
        override fun resolve(measureEm: Float): ResolvedKinsoku {
            // The thresholds are strict, and Strict is tested first: 24 stays Basic, 24.5 gives
            // GbStyle, 33 gives Strict.
            val level = when {
                measureEm > strictAboveEm -> KinsokuLevel.Strict
                measureEm > gbAboveEm -> KinsokuLevel.GbStyle
                else -> KinsokuLevel.Basic
            }
            // Hanging is decided apart from the level: at 10 em it is Basic plus PauseStops.
            val hanging = if (measureEm < hangBelowEm) {
                HangingPunctuationStyle.PauseStops
            } else {
                HangingPunctuationStyle.Disabled
            }
            // measureEm.toInt() truncates the label, so 23.9 shows as 23.
            return ResolvedKinsoku(
                level = level,
                hanging = hanging,
                label = "MeasureAdaptiveKinsoku:${measureEm.toInt()}字→$level${if (hanging != HangingPunctuationStyle.Disabled) "+Hang" else ""}",
            )
        }
    }
}
