/*
 * PunctuationGluePlacement.forRegion maps these regions to glue placements; Custom is treated like
 * Mainland.
 */
package org.lorrevex.clreq

enum class ClreqRegion {
    Mainland,
    Taiwan,
    HongKong,
    Custom,
}
