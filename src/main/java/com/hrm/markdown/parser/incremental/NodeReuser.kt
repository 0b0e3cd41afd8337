package com.hrm.markdown.parser.incremental

import com.hrm.markdown.parser.LineRange
import com.hrm.markdown.parser.ast.Node
import com.hrm.markdown.parser.core.SourceText

/**
 * Finds top-level blocks that can be reused around an edited line range,
 * shifting the [LineRange]s of reused nodes after the edit.
 */
internal class NodeReuser {

    /** Count of blocks from start of [oldChildren] that end entirely before [dirtyRange]. */
    fun findReusablePrefixCount(oldChildren: List<Node>, dirtyRange: LineRange): Int {
        var count = 0
        for (child in oldChildren) {
            // Stops at the first overlapping block. A block whose endLine equals the dirty
            // startLine still counts, so endLine is treated as exclusive.
            if (child.lineRange.endLine <= dirtyRange.startLine) count++ else break
        }
        return count
    }

    /**
     * Collects the blocks starting at or after the end of [dirtyRangeOld] whose
     * content hash still matches once their range is shifted by [linesDelta].
     * Their line ranges are updated to the shifted ones.
     */
    fun findReusableSuffix(
        oldChildren: List<Node>,
        dirtyRangeOld: LineRange,
        linesDelta: Int,
        newSource: SourceText,
    ): List<Node> {
        val result = mutableListOf<Node>()
        for (child in oldChildren) {
            if (child.lineRange.startLine >= dirtyRangeOld.endLine) {
                val shifted = child.lineRange.shift(linesDelta)
                // Check bounds before hashing, since a large negative delta can shift a range
                // outside the new source. A rejected block is skipped without ending the scan.
                if (shifted.startLine >= 0 && shifted.endLine <= newSource.lineCount &&
                    newSource.contentHash(shifted) == child.contentHash
                ) {
                    child.lineRange = shifted
                    result.add(child)
                }
            }
        }
        return result
    }
}
