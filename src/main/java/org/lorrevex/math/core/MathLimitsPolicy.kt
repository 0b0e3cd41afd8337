/*
 * Closed set of three settings for how limits are placed. It holds no data or behavior.
 */
package org.lorrevex.math.core

enum class MathLimitsPolicy {
    Auto,
    Limits,
    NoLimits,
}
