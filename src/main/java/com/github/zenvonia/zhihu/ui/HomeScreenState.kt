/*
 * Holds home-screen state in a ViewModel: a nullable dismissed update version code, and the set of
 * content keys marked not interested, kept current from the DAO's stream while the ViewModel's
 * scope lives.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.github.zenvonia.zhihu.viewmodel.filter.NotInterestedContentDao
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class HomeScreenState(notInterestedDao: NotInterestedContentDao) : ViewModel() {
    val dismissedUpdateVersionCode: MutableState<Int?> = mutableStateOf(null)
    /**
     * Stays null until the first emission arrives, so null means not yet loaded rather than empty.
     */
    var notInterestedKeys: Set<String>? by mutableStateOf(null)
        private set

    init {
        viewModelScope.launch {
            notInterestedDao.observeContentKeys().collectLatest { keys ->
                notInterestedKeys = keys.toSet()
            }
        }
    }
}
