/*
 * Adapts author-specified math colors: except for the InheritedOnAuthorBackground role, the hue is
 * first harmonized towards targetArgb, and every result then goes through adaptAuthorColor with
 * the role and backdrop.
 */
package org.lorrevex.markdown.compose

import org.lorrevex.math.layout.MathAuthorColorAdapter
import org.lorrevex.math.layout.MathAuthorColorRole

internal class HarmonizingMarkdownMathAuthorColorAdapter(
    private val targetArgb: Int,
) : MathAuthorColorAdapter {
    override fun adapt(
        authorArgb: Int,
        role: MathAuthorColorRole,
        backdropArgb: Int,
    ): Int = authorArgb
        .let { color ->
            if (role == MathAuthorColorRole.InheritedOnAuthorBackground) {
                // This role skips hue harmonization.
                color
            } else {
                harmonizeHueTowards(
                    foregroundArgb = color,
                    targetArgb = targetArgb,
                )
            }
        }.adaptAuthorColor(
            role = role,
            backdropArgb = backdropArgb,
        )

    /**
     * Equality and hash use only targetArgb, so adapters sharing a target compare equal.
     */
    override fun equals(other: Any?): Boolean =
        other is HarmonizingMarkdownMathAuthorColorAdapter &&
            other.targetArgb == targetArgb

    override fun hashCode(): Int = targetArgb
}
