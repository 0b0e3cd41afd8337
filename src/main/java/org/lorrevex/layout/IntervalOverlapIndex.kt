/*
 * Answers whether any stored range overlaps a query span. Ranges are sorted by start once, and
 * each query binary-searches a running maximum of ends instead of scanning every range.
 */
package org.lorrevex.layout

import kotlin.math.max

import org.lorrevex.core.TextRange

internal class IntervalOverlapIndex( ranges: List<TextRange> ) {
    private val byStart: List<TextRange> =
        ranges.sortedBy { it.start }

    /**
     * Entry i is the largest end among the first i+1 sorted ranges; ends 5, 3, 9 give 5, 5, 9.
     */
    private val prefixMaxEnd: IntArray =
        IntArray( byStart.size ).also { values ->
            var current = Int.MIN_VALUE
            byStart.forEachIndexed { index, range ->
                current = max( current, range.end )
                values[index] = current
            }
        }

    fun overlaps(
        start: Int,
        endExclusive: Int
    ): Boolean {
        if ( byStart.isEmpty() ) return false
        // Find the number of ranges whose start lies before endExclusive
        var low = 0
        var high = byStart.size
        while ( low < high ) {
            val middle = ( low + high ) ushr 1
            if ( byStart[middle].start < endExclusive ) {
                low = middle + 1
            } else {
                high = middle
            }
        }
        // With ranges [0,5) and [4,6), the query 5..8 gives low 2 and max end 6 > 5, so true; an
        // end equal to start does not count.
        return low > 0 && prefixMaxEnd[ low - 1 ] > start
    }
}
