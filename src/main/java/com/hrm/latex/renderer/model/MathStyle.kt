package com.hrm.latex.renderer.model

/**
 * Math formula style hierarchy:
 * DISPLAY > TEXT > SCRIPT > SCRIPT_SCRIPT
 *
 * Models TeX's four math styles and the font size scaling for each level.
 */
enum class MathStyle(val scriptLevel: Int) {
    /** Display mode */
    DISPLAY(0),

    /** Text mode: inline formula, normal size */
    TEXT(0),

    /** Script mode: superscript/subscript level 1 */
    SCRIPT(1),

    /** Script-script mode: superscript/subscript level 2 */
    SCRIPT_SCRIPT(2),
    ;

    /** Whether this is a superscript/subscript style (scriptLevel > 0) */
    val isScript: Boolean get() = scriptLevel > 0

    /** Font size scale factor for this style */
    fun scaleFactor(): Float = when (this) {
        // DISPLAY and TEXT share scale 1.0 and differ only in toFractionChild.
        DISPLAY -> 1.0f
        TEXT -> 1.0f
        // Factors are absolute, not compounded: a 20sp base gives 14sp at SCRIPT and 10sp at
        // SCRIPT_SCRIPT.
        SCRIPT -> 0.7f
        SCRIPT_SCRIPT -> 0.5f
    }

    /** Downgrade to next script level */
    fun toScript(): MathStyle = when (this) {
        DISPLAY, TEXT -> SCRIPT
        // SCRIPT_SCRIPT is the floor, so deeper nesting never shrinks below 0.5.
        SCRIPT, SCRIPT_SCRIPT -> SCRIPT_SCRIPT
    }

    /**
     * TeX fraction numerator/denominator style rule:
     * DISPLAY → TEXT, TEXT → SCRIPT, SCRIPT → SCRIPT_SCRIPT, SCRIPT_SCRIPT → SCRIPT_SCRIPT
     */
    fun toFractionChild(): MathStyle = when (this) {
        DISPLAY -> TEXT
        TEXT -> SCRIPT
        SCRIPT -> SCRIPT_SCRIPT
        SCRIPT_SCRIPT -> SCRIPT_SCRIPT
    }

    /**
     * Operator limit style rule: same as the subscript/superscript downgrade (toScript).
     */
    fun toLimit(): MathStyle = toScript()
}
