/*
 * Chooses whether ruby line height is applied per line or uniformly per paragraph.
 */
package org.lorrevex.core

enum class RubyLineHeightMode {
    PerLine,
    UniformParagraph,
}
