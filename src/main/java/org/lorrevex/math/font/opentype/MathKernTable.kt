package org.lorrevex.math.font.opentype

data class MathKernTable(
    val correctionHeights: List<UnitsPerEm>,
    val kernValues: List<UnitsPerEm>,
) {
    init {
        // n heights cut n+1 bands, one value each: heights [10, 20] need three values.
        require(kernValues.size == correctionHeights.size + 1)
    }

    // Picks the kern value of the first height band above the given height, or the last value past all bands.
    fun valueAt(correctionHeight: Float): UnitsPerEm =
        kernValues[correctionHeights.indexOfFirst { correctionHeight < it }
            .takeIf { it >= 0 } ?: kernValues.lastIndex]
}
