/*
 * Inserts an already edited keyword and returns the DAO's Long result, on whatever dispatcher the
 * caller uses.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.viewmodel.filter.BlockedKeyword
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase

internal suspend fun insertUpdatedKeyword(database: ContentFilterDatabase, updated: BlockedKeyword): Long = database.blockedKeywordDao().insertKeyword(updated)
