/*
 * Pages through the questions a person follows. Entries are decoded as FollowedQuestion, the type
 * given to PaginationViewModel, not as DataHolder.Question.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.FollowedQuestion
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import kotlin.reflect.typeOf

class PeopleFollowingQuestionsViewModel(
    val person: Person,
) : PaginationViewModel<FollowedQuestion>(typeOf<FollowedQuestion>()) {
    override fun getInitialUrl() = "https://www.zhihu.com/api/v4/members/${person.userTokenOrId}/following-questions"

    /**
     * No include fields are listed for this endpoint.
     */
    override fun getInclude(): String = ""
}
