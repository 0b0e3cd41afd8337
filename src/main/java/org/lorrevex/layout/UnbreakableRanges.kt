/*
 * Answers whether a position falls inside any range in logarithmic time, then scans the given
 * order for the first match. Ranges are sorted by start once, and a running maximum of their ends
 * shows whether any range starting earlier reaches a position.
 */
package org.lorrevex.layout

import kotlin.math.max

/**
 * Text ranges treated as a single unit by the line breaker — never broken inside.
 */
class UnbreakableRanges(val ranges: List<IntRange>) {
    private val byStart = ranges.sortedBy { it.first }
    private val startsSorted = IntArray(byStart.size) { byStart[it].first }
    /**
     * Entry i holds the largest last among the i+1 earliest-starting ranges; 2..5 and 4..9 give
     * [5, 9].
     */
    private val prefixMaxLast = IntArray(byStart.size).also { maxima ->
        var maximum = Int.MIN_VALUE
        for (index in byStart.indices) {
            maximum = max(maximum, byStart[index].last)
            maxima[index] = maximum
        }
    }

    /** Whether some range has `first < candidate <= last`. */
    fun containsBoundary(candidate: Int): Boolean {
        var low = 0
        var high = startsSorted.size
        while (low < high) {
            val middle = (low + high) ushr 1
            if (startsSorted[middle] < candidate) low = middle + 1 else high = middle
        }
        // Low counts ranges with first below candidate; with 2..5 and 4..9, candidate 7 gives low
        // 2, and 9 >= 7 answers true.
        return low > 0 && prefixMaxLast[low - 1] >= candidate
    }

    /** The first range in [ranges] with `first < candidate <= last`, or null. */
    fun containingOrNull(candidate: Int): IntRange? {
        if (!containsBoundary(candidate)) return null
        return ranges.firstOrNull { candidate > it.first && candidate <= it.last }
    }

    fun containingFromClosedStartOrNull(index: Int): IntRange? {
        var low = 0
        var high = startsSorted.size
        while (low < high) {
            val middle = (low + high) ushr 1
            if (startsSorted[middle] <= index) low = middle + 1 else high = middle
        }
        // Here low counts ranges with first <= index, and a match needs last strictly above index.
        if (low == 0 || prefixMaxLast[low - 1] <= index) return null
        return ranges.firstOrNull { range ->
            index <= range.last && range.first <= index && range.last > index
        }
    }

    companion object {
        val Empty = UnbreakableRanges(emptyList())
    }
}
