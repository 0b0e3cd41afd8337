/*
 * Holds a kinsoku decision: em measure plus level, hanging and reason strings.
 */
package org.lorrevex.core

data class KinsokuDecisionInfo(
    val measureEm: Float,
    val level: String,
    val hanging: String,
    val reason: String,
)
