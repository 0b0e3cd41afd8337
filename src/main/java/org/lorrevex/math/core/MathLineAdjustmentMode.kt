/*
 * Two-valued setting for adjusting a laid-out line. It carries no data.
 */
package org.lorrevex.math.core

enum class MathLineAdjustmentMode {
    Fit,
    Justify,
}
