/*
 * Value key for shaped text: it matches only on the same string, size bits and style level.
 */
package org.lorrevex.math.font.android

import org.lorrevex.math.core.MathStyleLevel

private data class ShapeCacheKey(
    val text: String,
    val fontSizeBits: Int,
    val styleLevel: MathStyleLevel,
)
