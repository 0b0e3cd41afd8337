package org.lorrevex.math.parser

import org.lorrevex.math.core.SourceRange

/** A TeX token: a control sequence (`\frac`), a character, or a group delimiter. */
public data class MathToken(
    val kind: Kind,
    val text: String,
    val range: SourceRange,
) {
    public enum class Kind {
        ControlSequence,
        Character,
        BeginGroup,
        EndGroup,
        Parameter,
    }
}
