/*
 * Math node that declares which alphabet a family uses, along with its source range.
 */
package org.lorrevex.math.core

data class MathAlphabetDeclaration(val family: MathFamily, val alphabet: MathAlphabet, override val range: SourceRange) : MathNode
