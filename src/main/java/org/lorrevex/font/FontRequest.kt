/*
 * Bundles preferred families, locale and role for choosing a font.
 */
package org.lorrevex.font

data class FontRequest(
    val preferredFamilies: List<String>,
    val locale: String,
    val role: FontRole,
)
