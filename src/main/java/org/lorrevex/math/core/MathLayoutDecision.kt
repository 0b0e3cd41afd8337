/*
 * Named layout choice tied to a source range, with string key-value details.
 */
package org.lorrevex.math.core

public data class MathLayoutDecision(
    val name: String,
    val range: SourceRange,
    val details: Map<String, String>,
)
