/*
 * Forwards everything a PersonViewModel needs to load, and suspends until its load call returns.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.HistoryStorage
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.filter.ContentFilterDatabase

internal suspend fun loadPersonPage(
    model: PersonViewModel,
    environment: ZhihuApiEnvironment,
    storage: HistoryStorage,
    database: ContentFilterDatabase,
) {
    // Both DAOs come from the same filter database: the blocked-user list first, then the
    // blocked-question-author list.
    model.load(
        environment,
        storage,
        database.blockedUserDao(),
        database.blockedQuestionAuthorDao(),
    )
}
