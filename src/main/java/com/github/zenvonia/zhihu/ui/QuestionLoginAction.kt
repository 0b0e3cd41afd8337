/*
 * Exposes requestLoginNavigation as a function-reference value under another name.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.navigation.requestLoginNavigation

internal val QuestionLoginAction = ::requestLoginNavigation
