package org.lorrevex.markdown.compose

import androidx.core.graphics.ColorUtils
import kotlin.math.abs
import kotlin.math.min
import org.lorrevex.math.layout.MathAuthorColorRole

/**
 * Turns [foregroundArgb]'s hue toward [targetArgb]'s by half their difference, at most 15 degrees,
 * keeping saturation, lightness and alpha.
 */
internal fun harmonizeHueTowards(foregroundArgb: Int, targetArgb: Int): Int {
    val hsl = FloatArray(3)
    val target = FloatArray(3)
    ColorUtils.colorToHSL(foregroundArgb, hsl)
    ColorUtils.colorToHSL(targetArgb, target)
    val difference = ((target[0] - hsl[0] + 540f) % 360f) - 180f
    val rotation = min(abs(difference) * 0.5f, 15f) * if (difference < 0f) -1f else 1f
    hsl[0] = (hsl[0] + rotation + 360f) % 360f
    val rgb = ColorUtils.HSLToColor(hsl)
    return ColorUtils.setAlphaComponent(rgb, foregroundArgb ushr 24)
}

/**
 * Keeps an author's glyph color readable on [backdropArgb]: its lightness moves away from the
 * backdrop until the contrast reaches 3:1. Backgrounds are kept as they are.
 */
internal fun Int.adaptAuthorColor(role: MathAuthorColorRole, backdropArgb: Int): Int {
    if (role == MathAuthorColorRole.Background) return this
    val backdrop = ColorUtils.setAlphaComponent(backdropArgb, 255)
    val opaque = ColorUtils.setAlphaComponent(this, 255)
    if (ColorUtils.calculateContrast(opaque, backdrop) >= 3.0) return this
    val hsl = FloatArray(3)
    ColorUtils.colorToHSL(opaque, hsl)
    val darken = ColorUtils.calculateLuminance(backdrop) > 0.5
    var adapted = opaque
    for (step in 1..20) {
        hsl[2] = (hsl[2] + if (darken) -0.05f else 0.05f).coerceIn(0f, 1f)
        adapted = ColorUtils.HSLToColor(hsl)
        if (ColorUtils.calculateContrast(adapted, backdrop) >= 3.0) break
    }
    return ColorUtils.setAlphaComponent(adapted, this ushr 24)
}
