/*
 * Pages through the questions a person has asked, decoded as DataHolder.Question by
 * PaginationViewModel's own decodePage.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import kotlin.reflect.typeOf

class PeopleQuestionsViewModel(
    val person: Person,
) : PaginationViewModel<DataHolder.Question>(typeOf<DataHolder.Question>()) {
    override fun getInitialUrl(): String = "https://www.zhihu.com/api/v4/members/${person.userTokenOrId}/questions"

    /**
     * Fields such as detail, topics, relationship and visit_count are listed here for each
     * question on a page.
     */
    override fun getInclude(): String = "data[*].created,answer_count,follower_count,author,visit_count,comment_count,detail,relationship,topics,voteup_count"
}
