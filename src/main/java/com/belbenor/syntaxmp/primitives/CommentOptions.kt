package com.belbenor.syntaxmp.primitives

/**
 * Comment syntax for a dialect: the line-comment delimiter options and the
 * block-comment delimiters ([BlockCommentOptions.None] when the dialect has no block comments).
 */
data class CommentOptions(
    val line: LineCommentOptions,
    val block: BlockCommentOptions?,
) {
    companion object {
        val CLike = CommentOptions(LineCommentOptions.doubleSlash, BlockCommentOptions.CLike)
    }
}
