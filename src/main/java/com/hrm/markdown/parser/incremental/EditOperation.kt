package com.hrm.markdown.parser.incremental

/**
 * Represents an edit to the source text.
 */
sealed class EditOperation {
    /** Insert text at the given character offset. */
    data class Insert(val offset: Int, val text: String) : EditOperation()

    /** Delete length characters starting at offset. */
    data class Delete(val offset: Int, val length: Int) : EditOperation()

    /** Replace length characters starting at offset with newText. */
    data class Replace(val offset: Int, val length: Int, val newText: String) : EditOperation()

    /** Append text to the end of the document. */
    data class Append(val text: String) : EditOperation()
}
