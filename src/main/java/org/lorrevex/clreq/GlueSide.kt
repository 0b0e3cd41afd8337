/*
 * Says whether glue goes on the leading side, the trailing side, or both.
 */
package org.lorrevex.clreq

enum class GlueSide {
    LeadingOnly,
    TrailingOnly,
    BothSides,
}
