/*
 * Maps a pair of adjacent math atom classes to the kind of glue placed between them, using one of
 * two fixed lookup tables built once when the object is initialised. The normal table follows
 * TeX's spacing table between atom classes, while the tight table keeps only a few thin-space
 * pairs. kind picks a table by its flag and falls back to no glue for pairs that table lacks.
 */
package org.lorrevex.math.layout

import org.lorrevex.math.core.MathAtomClass
import org.lorrevex.math.core.MathGlueKind

object TeXMathSpacing {
    /** TeX's Table 18.1, using active atom-class boundaries only. */
    // TeX: TABLE 18.1, Table of Spacing Between Noads
    private val normalTable: Map<Pair<MathAtomClass, MathAtomClass>, MathGlueKind> = buildMap {
        // Each call maps left, paired with every listed right class, to the same kind, so one row
        // lists all the right neighbours that share that spacing.
        fun addRow(
            left: MathAtomClass,
            kind: MathGlueKind,
            vararg right: MathAtomClass
        ) = right.forEach { put(left to it, kind) }

        addRow(MathAtomClass.Ordinary, MathGlueKind.Thin, MathAtomClass.Operator, MathAtomClass.Inner)
        addRow(MathAtomClass.Ordinary, MathGlueKind.Medium, MathAtomClass.Binary)
        addRow(MathAtomClass.Ordinary, MathGlueKind.Thick, MathAtomClass.Relation)
        addRow(MathAtomClass.Operator, MathGlueKind.Thin, MathAtomClass.Ordinary, MathAtomClass.Operator, MathAtomClass.Inner)
        addRow(MathAtomClass.Operator, MathGlueKind.Thick, MathAtomClass.Relation)
        addRow(MathAtomClass.Binary, MathGlueKind.Medium, MathAtomClass.Ordinary, MathAtomClass.Operator, MathAtomClass.Opening, MathAtomClass.Inner)
        addRow(MathAtomClass.Relation, MathGlueKind.Thick, MathAtomClass.Ordinary, MathAtomClass.Operator, MathAtomClass.Opening, MathAtomClass.Inner)
        addRow(MathAtomClass.Closing, MathGlueKind.Thin, MathAtomClass.Operator, MathAtomClass.Inner)
        addRow(MathAtomClass.Closing, MathGlueKind.Medium, MathAtomClass.Binary)
        addRow(MathAtomClass.Closing, MathGlueKind.Thick, MathAtomClass.Relation)
        addRow(MathAtomClass.Punctuation, MathGlueKind.Thin, MathAtomClass.Ordinary, MathAtomClass.Operator, MathAtomClass.Relation, MathAtomClass.Opening, MathAtomClass.Closing, MathAtomClass.Punctuation, MathAtomClass.Inner)
        addRow(MathAtomClass.Inner, MathGlueKind.Thin, MathAtomClass.Ordinary, MathAtomClass.Operator, MathAtomClass.Opening, MathAtomClass.Punctuation, MathAtomClass.Inner)
        addRow(MathAtomClass.Inner, MathGlueKind.Medium, MathAtomClass.Binary)
        addRow(MathAtomClass.Inner, MathGlueKind.Thick, MathAtomClass.Relation)
    }

    /**
     * Holds only Thin entries, each also present in the normal table, so tight spacing drops all
     * medium and thick glue.
     */
    private val tightTable: Map<Pair<MathAtomClass, MathAtomClass>, MathGlueKind> = buildMap {
        put(MathAtomClass.Ordinary to MathAtomClass.Operator, MathGlueKind.Thin)
        put(MathAtomClass.Operator to MathAtomClass.Ordinary, MathGlueKind.Thin)
        put(MathAtomClass.Operator to MathAtomClass.Operator, MathGlueKind.Thin)
        put(MathAtomClass.Closing to MathAtomClass.Operator, MathGlueKind.Thin)
        put(MathAtomClass.Inner to MathAtomClass.Operator, MathGlueKind.Thin)
    }

    /**
     * For example, Ordinary then Binary gives Medium when tight is false but None when true;
     * Opening never appears as a left class, so it always yields None.
     */
    fun kind(
        left: MathAtomClass,
        right: MathAtomClass,
        tight: Boolean
    ): MathGlueKind = (if (tight) tightTable else normalTable)[left to right] ?: MathGlueKind.None
}
