package com.hrm.markdown.parser.core

import com.hrm.markdown.parser.LineRange

/**
 * Source text split into lines, with a content hash per line range.
 */
class SourceText(val text: String) {
    private val lines: List<String> = text.split('\n')

    val lineCount: Int get() = lines.size

    fun contentHash(range: LineRange): Long {
        var hash = 1125899906842597L
        for (i in range.startLine until range.endLine.coerceAtMost(lines.size)) {
            hash = 31 * hash + lines[i].hashCode()
        }
        return hash
    }
}
