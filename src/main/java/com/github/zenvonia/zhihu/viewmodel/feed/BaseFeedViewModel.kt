package com.github.zenvonia.zhihu.viewmodel.feed

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.zenvonia.zhihu.data.FeedDisplayItem
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A feed shown as [FeedDisplayItem]s: [refresh] replaces the items with a first page, [loadMore]
 * appends the next one. Subclasses fetch a page in [fetchPage].
 */
abstract class BaseFeedViewModel : ViewModel() {
    val displayItems = mutableStateListOf<FeedDisplayItem>()
    var isLoading by mutableStateOf(false)
        private set
    /**
     * True while a [refresh] runs, for the pull-to-refresh indicator.
     */
    var isRefreshing by mutableStateOf(false)
        private set
    var isEnd by mutableStateOf(false)
        protected set
    var errorMessage by mutableStateOf<String?>(null)
        private set

    /**
     * The items of the next page (the first one when [reset]); throwing shows an error message.
     */
    protected abstract suspend fun fetchPage(environment: ZhihuApiEnvironment, reset: Boolean): List<FeedDisplayItem>

    fun refresh(environment: ZhihuApiEnvironment): Job = viewModelScope.launch { load(environment, reset = true) }

    fun loadMore(environment: ZhihuApiEnvironment): Job = viewModelScope.launch { load(environment, reset = false) }

    /**
     * Fetches a page and shows it; does nothing while another load runs.
     */
    suspend fun load(environment: ZhihuApiEnvironment, reset: Boolean) {
        if (isLoading || (!reset && isEnd)) return
        isLoading = true
        isRefreshing = reset
        try {
            val items = fetchPage(environment, reset)
            errorMessage = null
            if (reset) displayItems.clear()
            addDisplayItems(items)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            errorMessage = e.message ?: "加载失败"
        } finally {
            isLoading = false
            isRefreshing = false
        }
    }

    /**
     * Appends the items whose stableKey is not shown yet.
     */
    fun addDisplayItems(items: List<FeedDisplayItem>) {
        val shown = displayItems.mapTo(HashSet()) { it.stableKey }
        displayItems.addAll(items.filter { shown.add(it.stableKey) })
    }

    fun removeDisplayItem(stableKey: String) {
        displayItems.removeAll { it.stableKey == stableKey }
    }
}
