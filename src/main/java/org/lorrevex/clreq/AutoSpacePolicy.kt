/*
 * Holds one auto-space mode per boundary kind, plus gap width and stretch cap in em, with three
 * shared presets.
 */
package org.lorrevex.clreq

/**
 * 自动混排空白策略。
 *
 * @param cjkLatin 汉字与西文衔接空白模式。
 * @param cjkDigit 汉字与数字衔接空白模式。
 * @param gapEm 衔接空白的宽度（em）。
 * @param stretchMaxEm 衔接空白的扩展上限（em）。
 */
data class AutoSpacePolicy(
    val cjkLatin: AutoSpaceMode = AutoSpaceMode.Insert,
    val cjkDigit: AutoSpaceMode = AutoSpaceMode.Insert,
    val gapEm: Float = 0.125f,
    val stretchMaxEm: Float = 1f / 3f,
) {
    companion object {
        val Default = AutoSpacePolicy()
        /**
         * Doubles the default gap to 0.25 em and raises the stretch cap from one third to one half
         * em.
         */
        val Clreq = AutoSpacePolicy(
            cjkLatin = AutoSpaceMode.Insert,
            cjkDigit = AutoSpaceMode.Insert,
            gapEm = 0.25f,
            stretchMaxEm = 1f / 2f,
        )
        /**
         * Sets just the two modes, so gapEm and stretchMaxEm keep their defaults of 0.125 and 1/3
         * em.
         */
        val Disabled = AutoSpacePolicy(
            cjkLatin = AutoSpaceMode.Disabled,
            cjkDigit = AutoSpaceMode.Disabled,
        )
    }
}
