/*
 * Names how a CJK-to-Latin or CJK-to-digit boundary gets spacing.
 */
package org.lorrevex.clreq

enum class AutoSpaceMode {
    Disabled,
    Replace,
    Insert,
}
