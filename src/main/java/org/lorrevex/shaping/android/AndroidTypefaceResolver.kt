// Stand-in: typeface and font-key lookup for AndroidPaintTextShaper.
package org.lorrevex.shaping.android

import android.graphics.Typeface
import android.graphics.fonts.Font
import org.lorrevex.font.FontRole
import org.lorrevex.shaping.ShapingInput

/** Picks the typeface a run is shaped with; null keeps the paint's default. */
fun interface AndroidTypefaceResolver {
    fun resolve(input: ShapingInput): Typeface?
}

object AndroidTypefaceResolverRegistry {
    /** The first of the style's families, else the default face, at its weight and slant. */
    var current: AndroidTypefaceResolver = AndroidTypefaceResolver { input ->
        val family = input.style.fontFamilies.firstOrNull()
        val base = if (family == null) Typeface.DEFAULT else Typeface.create(family, Typeface.NORMAL)
        Typeface.create(base, input.style.fontWeight, input.style.italic)
    }
}

/** Names each platform [Font] a glyph was shaped with; one font keeps one key. */
object AndroidPositionedGlyphFontRegistry {
    private val keys = HashMap<Font, String>()

    fun keyFor(font: Font): String? = synchronized(this) {
        keys.getOrPut(font) { "android-font-${keys.size}" }
    }
}

/** CJK punctuation gets its full-width forms only when shaped next to Han text. */
@Suppress("UNUSED_PARAMETER")
internal fun requiresHanShapingContext(displayText: String, role: FontRole): Boolean =
    role == FontRole.CjkPunctuation
