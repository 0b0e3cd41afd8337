/*
 * Three choices of direction (backward, forward or nearest) for resolving a source boundary.
 */
package org.lorrevex.core

enum class SourceBoundaryBias {
    Backward,
    Forward,
    Nearest
}
