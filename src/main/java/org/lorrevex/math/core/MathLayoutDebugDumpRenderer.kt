/*
 * Turns a complete layout result into one string for debugging.
 */
package org.lorrevex.math.core

public interface MathLayoutDebugDumpRenderer {
    public fun render(result: MathLayoutResult): String
}
