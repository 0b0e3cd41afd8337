/*
 * Two-valued choice between line-breaking strategies. It holds no logic itself.
 */
package org.lorrevex.math.core

enum class MathLineBreakPolicy {
    InlineTrailingOperators,
    ResponsiveDisplayLeadingOperators,
}
