/*
 * Wraps a delete handler and one record into a no-argument callback that deletes that record.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.viewmodel.filter.BlockedContentRecord

internal class BlockedRecordDeleteCallback(
    private val onDeleteRecord: (BlockedContentRecord) -> Unit,
    private val record: BlockedContentRecord,
) : () -> Unit {
    override fun invoke() = onDeleteRecord(record)
}
