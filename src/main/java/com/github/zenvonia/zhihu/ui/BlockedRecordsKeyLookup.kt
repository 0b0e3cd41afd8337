package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.viewmodel.filter.BlockedContentRecord

// Maps a list index to the key of the record at that index.
internal class BlockedRecordsKeyLookup(
    private val key: (BlockedContentRecord) -> Any,
    private val items: List<BlockedContentRecord>,
) : (Int) -> Any {
    /**
     * The index must lie within items; a stale or shorter list throws here.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
