package org.lorrevex.markdown.compose

/** Color palette choice for Markdown rendering. */
enum class MarkdownPalette {
    /**
     * Declaration order fixes ordinals; Default is ordinal 0.
     */
    Default,

    Platform,
}
