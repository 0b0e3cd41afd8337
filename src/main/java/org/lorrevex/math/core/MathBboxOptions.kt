/*
 * Bundles bbox padding, background and border, each null when not given.
 */
package org.lorrevex.math.core

public data class MathBboxOptions(
    public val padding: MathBboxDimension? = null,
    public val background: MathBboxColor? = null,
    public val border: MathBboxBorder? = null,
)
