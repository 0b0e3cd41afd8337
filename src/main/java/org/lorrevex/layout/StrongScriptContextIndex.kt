package org.lorrevex.layout

import org.lorrevex.font.FontRole

/**
 * Nearest strong script role to the left and to the right of each UTF-16 boundary.
 */
private class StrongScriptContextIndex(text: String) {
    /** Strong script role of the scalars before boundary k. */
    private val leftRoleBeforeBoundary: Array<FontRole?> = arrayOfNulls(text.length + 1)

    /** Strong script role of the scalars from boundary k onward. */
    private val rightRoleFromBoundary: Array<FontRole?> = arrayOfNulls(text.length + 1)

    /**
     * Boundary 0 has nothing to its left and boundary text.length nothing to its right, so both
     * stay null.
     */
    init {
        var lastStrongScript: FontRole? = null
        leftRoleBeforeBoundary[0] = null
        var index = 0
        while (index < text.length) {
            val codePoint = codePointAtCompat(text, index)
            val scalarEnd = index + charCount(codePoint)
            lastStrongScript = nextStrongScriptRole(codePoint, lastStrongScript)
            // This also covers the boundary inside a surrogate pair, which gets the same left role
            // as the boundary after the pair.
            for (boundary in index + 1..scalarEnd) {
                leftRoleBeforeBoundary[boundary] = lastStrongScript
            }
            index = scalarEnd
        }

        var nextStrongScript: FontRole? = null
        rightRoleFromBoundary[text.length] = null
        index = text.length
        while (index > 0) {
            val scalarStart = scalarStartBefore(text, index)
            nextStrongScript = nextStrongScriptRole(codePointAtCompat(text, scalarStart), nextStrongScript)
            // This includes the boundary inside a surrogate pair, which sees the whole pair on its
            // right.
            while (index > scalarStart) {
                index--
                rightRoleFromBoundary[index] = nextStrongScript
            }
            index = scalarStart
        }
    }

    fun leftOf(boundary: Int): FontRole? = leftRoleBeforeBoundary[boundary]

    fun rightOf(boundary: Int): FontRole? = rightRoleFromBoundary[boundary]
}
