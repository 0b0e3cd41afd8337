package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.viewmodel.filter.BlockedContentRecord

// Maps a list index to the content type of the record at that index.
internal class BlockedRecordsContentTypeLookup(
    private val contentType: (BlockedContentRecord) -> Any?,
    private val items: List<BlockedContentRecord>,
) : (Int) -> Any? {
    /**
     * The index must lie within items; an out-of-range index throws rather than returning null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
