/*
 * Defines two private default sizes, given as fractions of an em, that are visible only inside
 * this file.
 */
package org.lorrevex.math.layout

private const val DEFAULT_NULL_DELIMITER_SPACE_EM: Float = 0.12f

private const val DEFAULT_DELIMITER_SHORTFALL_EM: Float = 0.5f
