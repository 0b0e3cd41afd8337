package com.hrm.markdown.parser

/**
 * Lines [startLine, endLine) of the source a node was parsed from.
 */
data class LineRange(val startLine: Int, val endLine: Int) {
    fun shift(delta: Int): LineRange = LineRange(startLine + delta, endLine + delta)
}
