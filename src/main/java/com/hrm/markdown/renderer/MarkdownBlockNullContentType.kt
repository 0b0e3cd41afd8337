/*
 * Content-type function that ignores its item and always returns null.
 */
package com.hrm.markdown.renderer

internal object MarkdownBlockNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
