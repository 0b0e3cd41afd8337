package org.lorrevex.math.compose

/**
 * Two constants, Math and Fallback, naming which slot an inline formula fills.
 */
internal enum class InlineFormulaSlot {
    Math,
    Fallback,
}
