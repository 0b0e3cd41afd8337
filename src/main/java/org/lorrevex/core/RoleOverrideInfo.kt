/*
 * Records a text range's role change, keeping both roles, source and reason.
 */
package org.lorrevex.core

data class RoleOverrideInfo(
    val range: TextRange,
    val sourceText: String,
    val originalRole: String,
    val overriddenRole: String,
    val source: String,
    val reason: String,
)
