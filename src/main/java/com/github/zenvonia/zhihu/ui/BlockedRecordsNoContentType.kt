package com.github.zenvonia.zhihu.ui

// Default content type of the blocked records list: every item has none.
internal object BlockedRecordsNoContentType : (Any) -> Nothing? {
    /**
     * Null for every item, so all rows share one content type.
     */
    override fun invoke(item: Any): Nothing? = null
}
