/*
 * Pages through a person's pins, decoded as DataHolder.Pin, supplying PaginationViewModel with
 * only an endpoint and an include string.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import kotlin.reflect.typeOf

class PeoplePinsViewModel(
    val person: Person,
) : PaginationViewModel<DataHolder.Pin>(typeOf<DataHolder.Pin>()) {
    /**
     * This path puts userTokenOrId under v2/pins rather than under members.
     */
    override fun getInitialUrl(): String = "https://www.zhihu.com/api/v4/v2/pins/${person.userTokenOrId}/moments"

    override fun getInclude(): String = "data[*].like_count,comment_count,created,updated,content"
}
