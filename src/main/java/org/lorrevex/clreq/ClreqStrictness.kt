/*
 * Three strictness levels, declared in the order Loose, Normal, Strict.
 */
package org.lorrevex.clreq

enum class ClreqStrictness {
    Loose,
    Normal,
    Strict,
}
