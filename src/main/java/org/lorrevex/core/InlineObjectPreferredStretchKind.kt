/*
 * Names the three kinds an inline object's preferred stretch can have.
 */
package org.lorrevex.core

public enum class InlineObjectPreferredStretchKind {
    PunctuationTrailing,
    Relation,
    BinaryOperator,
}
