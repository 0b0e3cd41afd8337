/*
 * Passes each emitted offset to the callback the State holds at emit time, so a replaced lambda
 * takes effect without recollecting.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

internal class OverscrollOffsetCollector(
    private val currentOnOverscrollOffsetChange: State<(Float) -> Unit>,
) : FlowCollector<Float> {
    override suspend fun emit(value: Float) {
        currentOnOverscrollOffsetChange.value.invoke(value)
    }
}
