/*
 * Holds display values for a GitHub link, and the icon URL may be null.
 */
package com.github.zenvonia.zhihu.ui

data class GithubSocialUiState(
    val title: String,
    val starCount: String,
    val profileUrl: String,
    val iconUrl: String? = null,
)
