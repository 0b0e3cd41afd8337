/*
 * Renders one row of the blocked-records list by taking the record at the given index and handing
 * it a delete callback bound to that record.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedContentRecord

/**
 * One blocked-record row; a lazy list's item content calls it as content(this, index).
 */
internal class BlockedRecordsItemContent(
    private val items: List<BlockedContentRecord>,
    private val onDeleteRecord: (BlockedContentRecord) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val record = items[index]
        // Keyed on the handler and the record, so recompositions reuse the same callback instance
        // until either one changes.
        val onDelete = remember(onDeleteRecord, record) {
            BlockedRecordDeleteCallback(onDeleteRecord, record)
        }
        BlockedRecordItem(record, onDelete)
    }
}
