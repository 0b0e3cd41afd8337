/*
 * The two layout modes, inline or display, with no data or behavior attached.
 */
package org.lorrevex.math.core

enum class MathMode {
    Inline,
    Display
}
