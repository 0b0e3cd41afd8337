package com.belbenor.syntaxmp.primitives

/**
 * Delimiters for a block comment: [opener] ... [closer].
 */
data class BlockCommentOptions(
    val opener: String,
    val closer: String,
) {
    companion object {
        /**
         * Typed as nullable so dialects without block comments can pass None for
         * CommentOptions.block.
         */
        val None: BlockCommentOptions? = null
        val CLike = BlockCommentOptions("/*", "*/")
    }
}
