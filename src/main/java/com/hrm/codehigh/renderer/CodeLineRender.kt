/*
 * Pairs one line's styled text with the CodeLineKind that marks its role.
 */
package com.hrm.codehigh.renderer

import androidx.compose.ui.text.AnnotatedString

data class CodeLineRender(
    val text: AnnotatedString,
    val kind: CodeLineKind,
)
