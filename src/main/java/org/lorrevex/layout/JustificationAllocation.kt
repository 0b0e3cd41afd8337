/*
 * Describes one adjustment: target cluster index, glue kind, priority, Float delta and reason
 * text.
 */
package org.lorrevex.layout

data class JustificationAllocation( val targetClusterIndex: Int, val kind: GlueKind, val priority: Int, val delta: Float, val reason: String )
