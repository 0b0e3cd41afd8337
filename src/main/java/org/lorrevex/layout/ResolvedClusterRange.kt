package org.lorrevex.layout

import org.lorrevex.core.RoleOverrideInfo
import org.lorrevex.core.TextRange
import org.lorrevex.font.FontRole

/**
 * Text range resolved to exactly one script role.
 */
data class ResolvedClusterRange(
    val range: TextRange,
    val role: FontRole,
    val mandatoryBreak: Boolean = false,
    val zeroWidthSoftBreak: Boolean = false,
    val roleOverride: RoleOverrideInfo? = null,
)
