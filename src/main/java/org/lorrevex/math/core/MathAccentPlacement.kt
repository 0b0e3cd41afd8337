/*
 * Says where an accent sits relative to its base: above or below.
 */
package org.lorrevex.math.core

enum class MathAccentPlacement {
    Top,
    Bottom,
}
