/*
 * Immutable value tying a glue kind, priority and capacity to one cluster index.
 */
package org.lorrevex.layout

internal data class JustificationOpportunity(
    val targetClusterIndex: Int,
    val kind: GlueKind,
    val priority: Int,
    val capacity: Float,
    val reason: String? = null,
)
