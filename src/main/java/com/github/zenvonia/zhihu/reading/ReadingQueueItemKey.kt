/*
 * Turns a per-item key function into an index-only lookup over a fixed item list.
 */
package com.github.zenvonia.zhihu.reading

class ReadingQueueItemKey(
    private val key: (Int, ReadingQueueItem) -> Any,
    private val items: List<ReadingQueueItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
