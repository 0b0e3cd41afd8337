/*
 * Lists the continuation indent tiers a display break resolution records as selected.
 */
package org.lorrevex.math.layout

enum class ResponsiveContinuationIndentTier {
    None,
    SemanticOperatorAnchor,
    DefaultIndent,
    MaximumCommonFeasibleIndent
}
