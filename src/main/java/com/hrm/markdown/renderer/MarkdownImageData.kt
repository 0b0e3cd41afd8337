package com.hrm.markdown.renderer

/**
 * An image to draw: its URL, alt text and title, and its size in dp when the source gives one.
 */
data class MarkdownImageData(
    val url: String,
    val altText: String = "",
    val title: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val attributes: Map<String, String> = emptyMap(),
)
