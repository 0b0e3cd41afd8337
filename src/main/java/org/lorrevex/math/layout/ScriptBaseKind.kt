package org.lorrevex.math.layout

/**
 * Kind of base that a script is attached to.
 */
enum class ScriptBaseKind {
    /**
     * Declaration order fixes ordinals, so reordering changes any ordinal-based comparison.
     */
    Character,
    CompoundBox,
    ExtendedShape,
}
