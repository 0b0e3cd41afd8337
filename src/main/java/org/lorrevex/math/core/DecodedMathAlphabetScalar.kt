/*
 * Pairs a base scalar value with the MathAlphabet it belongs to.
 */
package org.lorrevex.math.core

data class DecodedMathAlphabetScalar(
    val baseScalar: Int,
    val alphabet: MathAlphabet,
)
