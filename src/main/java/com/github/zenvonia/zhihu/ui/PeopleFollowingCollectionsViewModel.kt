/*
 * Supplies PaginationViewModel with the followed-collections endpoint and include fields. Pages
 * are decoded as DataHolder.Collection through the type passed to the base constructor.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import kotlin.reflect.typeOf

/**
 * Fetches collections (收藏夹) followed by a user.
 * Uses /api/v4/members/{token}/following-favlists
 */
class PeopleFollowingCollectionsViewModel(
    val person: Person,
) : PaginationViewModel<DataHolder.Collection>(typeOf<DataHolder.Collection>()) {
    /**
     * The path segment comes from userTokenOrId, as in the other member endpoints.
     */
    override fun getInitialUrl() = "https://www.zhihu.com/api/v4/members/${person.userTokenOrId}/following-favlists"

    override fun getInclude(): String = "data[*].updated_time,answer_count,follower_count,creator"
}
