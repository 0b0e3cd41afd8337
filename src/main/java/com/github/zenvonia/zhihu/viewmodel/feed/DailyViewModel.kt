/*
 * Loads the stories of one day's Daily. dailyUrl turns a date into a request for the day after it.
 * DailyViewModel.load records the chosen date, fetches the page and decodes its top_stories into
 * stories, and keeps isLoading and errorMessage in step for the screen.
 */
package com.github.zenvonia.zhihu.viewmodel.feed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.github.zenvonia.zhihu.data.DailyTopStory
import com.github.zenvonia.zhihu.data.ZhihuJson
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.builtins.ListSerializer

/**
 * The site's Daily of one date: `news/before/{next day}` lists the stories of [date].
 */
fun dailyUrl(date: LocalDate): String =
    "https://news-at.zhihu.com/api/4/news/before/" + date.plusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE)

/**
 * The stories of the Daily for [date]; [load] fetches them for a chosen date.
 */
class DailyViewModel : ViewModel() {
    var date by mutableStateOf(LocalDate.now())
        private set
    var stories by mutableStateOf<List<DailyTopStory>>(emptyList())
        private set
    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set

    suspend fun load(environment: ZhihuApiEnvironment, date: LocalDate = this.date) {
        // The date is stored before the request, so after a failure the screen still shows the
        // date that was asked for.
        this.date = date
        isLoading = true
        try {
            val page = environment.fetchJson(dailyUrl(date), "https://daily.zhihu.com/") ?: error("日报加载失败")
            // A page without top_stories gives an empty list, not an error.
            stories = page["top_stories"]?.let {
                ZhihuJson.decodeJson(ListSerializer(DailyTopStory.serializer()), it)
            }.orEmpty()
            errorMessage = null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Old stories are dropped on failure, so a list from an earlier date never shows under
            // the new one.
            stories = emptyList()
            errorMessage = e.message ?: "加载失败"
        } finally {
            isLoading = false
        }
    }
}
