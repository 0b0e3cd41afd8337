/*
 * Callable interface whose implementations receive the Article to open, invoked as
 * opener(article).
 */
package com.github.zenvonia.zhihu.ui.article

import com.github.zenvonia.zhihu.navigation.Article

fun interface ArticleBrowserOpener {
    operator fun invoke(article: Article)
}
