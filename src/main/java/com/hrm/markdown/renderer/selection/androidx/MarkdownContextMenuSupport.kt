/*
 * Exposes a constant flag that reports the new Markdown context menu as supported.
 */
package com.hrm.markdown.renderer.selection.androidx

val isNewMarkdownContextMenuSupported: Boolean = true
