package com.github.zenvonia.zhihu.ui

// Default content type: every item maps to null.
object NlpPhraseNoKey : (Any?) -> Any? {
    /**
     * Null for every item puts all rows in one shared type.
     */
    override fun invoke(item: Any?): Any? = null
}
