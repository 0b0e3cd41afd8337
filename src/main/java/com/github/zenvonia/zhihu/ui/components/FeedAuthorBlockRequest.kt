/*
 * Names the author to block by id and display name, plus their role.
 */
package com.github.zenvonia.zhihu.ui.components

data class FeedAuthorBlockRequest(
    val type: FeedAuthorBlockType,
    val userId: String,
    val userName: String,
)
