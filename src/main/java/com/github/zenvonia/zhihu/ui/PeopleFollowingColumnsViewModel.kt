/*
 * Pages through the columns a person follows using PaginationViewModel's own decodePage. The
 * contributions list, by contrast, unwraps a nested column field first.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import kotlin.reflect.typeOf

class PeopleFollowingColumnsViewModel(
    val person: Person,
) : PaginationViewModel<DataHolder.Column>(typeOf<DataHolder.Column>()) {
    override fun getInitialUrl() = "https://www.zhihu.com/api/v4/members/${person.userTokenOrId}/following-columns"

    override fun getInclude(): String = "data[*].articles_count,followers,author"
}
