/*
 * Pages through the topics a person follows, read from the topic-contributions endpoint and
 * decoded as FollowedTopic by PaginationViewModel's own decodePage.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.FollowedTopic
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import kotlin.reflect.typeOf

class PeopleFollowingTopicsViewModel(
    val person: Person,
) : PaginationViewModel<FollowedTopic>(typeOf<FollowedTopic>()) {
    override fun getInitialUrl() = "https://www.zhihu.com/api/v4/members/${person.userTokenOrId}/following-topic-contributions"

    /**
     * No include fields are listed for this endpoint.
     */
    override fun getInclude(): String = ""
}
