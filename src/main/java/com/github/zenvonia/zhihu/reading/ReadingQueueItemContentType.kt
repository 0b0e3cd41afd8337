package com.github.zenvonia.zhihu.reading

class ReadingQueueItemContentType(
    private val items: List<ReadingQueueItem>,
) : (Int) -> Any? {
    // Items share no content type; the lookup only checks that the index exists.
    override fun invoke(index: Int): Any? = items[index].let { null }
}
