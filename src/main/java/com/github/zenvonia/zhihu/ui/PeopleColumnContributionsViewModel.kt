/*
 * Lists the columns a person contributes to, page by page. It gives PaginationViewModel an
 * endpoint and an include string, and it overrides page decoding so that each entry's nested
 * column is unwrapped before being decoded as DataHolder.Column.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.navigation.Person
import com.github.zenvonia.zhihu.viewmodel.PaginationViewModel
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.jsonObject
import kotlin.reflect.typeOf

class PeopleColumnContributionsViewModel(
    val person: Person,
) : PaginationViewModel<DataHolder.Column>(typeOf<DataHolder.Column>()) {
    override fun getInitialUrl() = "https://www.zhihu.com/api/v4/members/${person.userTokenOrId}/column-contributions"

    override fun getInclude(): String = "data[*].column.articles_count,followers,author,intro"

    // Each entry wraps the actual column in a "column" field; entries that fail to decode are logged and skipped.
    override fun decodePage(
        environment: ZhihuApiEnvironment,
        rawData: JsonArray,
    ): List<DataHolder.Column> = rawData.mapNotNull { item ->
        try {
            // jsonObject throws when an item is not an object, and getValue throws when "column"
            // is missing; the catch below handles both, along with any decode error.
            ZhihuJson.json.decodeFromJsonElement(DataHolder.Column.serializer(), ZhihuJson.snakeCaseToCamelCase(item.jsonObject.getValue("column")))
        } catch (ex: Exception) {
            environment.logDecodeFailure(this::class.simpleName, item, ex)
            // Returning null lets mapNotNull drop the entry, so a page of 3 items with one bad
            // entry yields 2.
            null
        }
    }
}
