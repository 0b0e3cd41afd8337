/*
 * Enumerates the two vertical assembly policies a caller can choose between.
 */
package org.lorrevex.math.font.opentype

enum class MathVerticalAssemblyPolicy {
    MathMLCoreUniformOverlap,
    TectonicXeTeXStretchGlue,
}
