/*
 * Classifies a rendered code line as plain, highlighted, or a diff added, removed, header or hunk
 * line.
 */
package com.hrm.codehigh.renderer

enum class CodeLineKind {
    NORMAL,
    HIGHLIGHTED,
    DIFF_ADDED,
    DIFF_REMOVED,
    DIFF_META_HEADER,
    DIFF_META_HUNK,
}
