package com.github.zenvonia.zhihu.navigation

/**
 * One per process (a Koin single): the place where Android entry points outside the main screen
 * hand an article over to it. Nothing hands one over yet.
 */
class AndroidArticleNavigationHandoff
