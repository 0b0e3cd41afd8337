/*
 * Pages through the people a person follows as DataHolder.People, supplying PaginationViewModel
 * with only an endpoint and an include string.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import kotlin.reflect.typeOf

class PeopleFollowingViewModel(
    val person: Person,
) : PaginationViewModel<DataHolder.People>(typeOf<DataHolder.People>()) {
    override fun getInitialUrl() = "https://www.zhihu.com/api/v4/members/${person.userTokenOrId}/followees"

    /**
     * This is the same include string as in PeopleFollowersViewModel, so both lists request the
     * same fields for each person.
     */
    override fun getInclude(): String = "data[*].answer_count,articles_count,gender,follower_count,is_followed,is_following,badge_v2,badge[?(type=best_answerer)].topics"
}
