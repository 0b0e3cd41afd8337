package com.hrm.markdown.runtime

/**
 * Renderers of custom inline directives, by tag name. None are registered by default, so
 * directives draw as their text.
 */
class MarkdownDirectiveRegistry
