package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedContentRecord

internal class BlockedRecordsItemContent(
    private val items: List<BlockedContentRecord>,
    private val onDeleteRecord: (BlockedContentRecord) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val record = items[index]
        // Keyed on both the handler and the record, so the callback is rebuilt only when either
        // changes, not on every recomposition.
        val onDelete = remember(onDeleteRecord, record) {
            BlockedRecordDeleteCallback(onDeleteRecord, record)
        }
        BlockedRecordItem(record, onDelete)
    }
}
