/*
 * Key for NativeGlyphPathCache entries; sizes of 12f and 12.5f give separate paths.
 */
package org.lorrevex.math.font.android

internal data class GlyphPathKey(
    val glyphId: UShort,
    val fontSizePx: Float,
)
