package com.hrm.markdown.renderer

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.hrm.codehigh.theme.CodeTheme
import com.hrm.markdown.runtime.MarkdownDirectiveRegistry

/** The code theme of inline code; null falls back to the code block theme. */
val LocalCodeHighlightTheme: ProvidableCompositionLocal<CodeTheme?> = staticCompositionLocalOf { null }

/** Taps on footnote references, with the footnote's label. */
val LocalOnFootnoteClick: ProvidableCompositionLocal<((String) -> Unit)?> = staticCompositionLocalOf { null }

val LocalMarkdownDirectiveRegistry: ProvidableCompositionLocal<MarkdownDirectiveRegistry> =
    staticCompositionLocalOf { MarkdownDirectiveRegistry() }
