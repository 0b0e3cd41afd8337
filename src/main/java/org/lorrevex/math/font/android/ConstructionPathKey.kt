/*
 * Value key that identifies a construction path by paint kind, shape kind, glyphs and rules.
 */
package org.lorrevex.math.font.android

import org.lorrevex.math.core.MathConstructionPaintKind
import org.lorrevex.math.core.MathConstructionShapeKind

/**
 * Equality compares both lists element by element, so order matters.
 */
private data class ConstructionPathKey(
    val kind: MathConstructionPaintKind,
    val shapeKind: MathConstructionShapeKind,
    val glyphs: List<ConstructionGlyphKey>,
    val rules: List<ConstructionRuleKey>,
)
