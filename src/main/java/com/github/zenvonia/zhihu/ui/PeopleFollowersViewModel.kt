/*
 * Lists a person's followers as DataHolder.People pages, supplying PaginationViewModel with only
 * an endpoint and an include string.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import kotlin.reflect.typeOf

class PeopleFollowersViewModel(
    val person: Person,
) : PaginationViewModel<DataHolder.People>(typeOf<DataHolder.People>()) {
    /**
     * Unlike the other endpoints here, this path uses person.id and the api.zhihu.com host.
     */
    override fun getInitialUrl() = "https://api.zhihu.com/people/${person.id}/followers"
    override fun getInclude(): String = "data[*].answer_count,articles_count,gender,follower_count,is_followed,is_following,badge_v2,badge[?(type=best_answerer)].topics"
}
