/*
 * Gives each kind of feed detail an icon and zero or more unit strings, which are stored as an
 * array in declaration order.
 */
package com.github.zenvonia.zhihu.ui.components

import com.github.zenvonia.zhihu.icons.AppIcon
import com.github.zenvonia.zhihu.icons.AppIcons

enum class FeedDetailKind(
    val icon: AppIcon,
    vararg val units: String,
) {
    VoteUp(AppIcons.ThumbUp, "\u8d5e\u540c", "\u8d5e"),
    Comment(AppIcons.Comment, "\u8bc4\u8bba"),
    Collect(AppIcons.Bookmark, "\u6536\u85cf"),
    View(AppIcons.Visibility, "\u6d4f\u89c8"),
    /**
     * Recommendation passes no unit strings, so its units array is empty.
     */
    Recommendation(AppIcons.Explore),
}
