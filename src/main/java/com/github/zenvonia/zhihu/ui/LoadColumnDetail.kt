/*
 * Lets UI code load a column's detail by passing the environment to loadDetail.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.viewmodel.ColumnViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment

internal suspend fun ColumnViewModel.loadColumnDetail(environment: ZhihuApiEnvironment) {
    loadDetail(environment)
}
