/*
 * The two outer-spacing choices for an inline box; spans default to Narrow.
 */
package org.lorrevex.core

enum class InlineBoxOuterSpacing {
    Narrow,
    Source,
}
