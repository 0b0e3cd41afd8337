/*
 * Turns each metrics request into raw font metrics; implementations supply the lookup.
 */
package org.lorrevex.font

interface FontMetricsResolver {
    fun resolve(request: FontMetricsRequest): RawFontMetrics
}
