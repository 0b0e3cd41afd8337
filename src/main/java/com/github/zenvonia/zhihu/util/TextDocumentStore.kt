package com.github.zenvonia.zhihu.util

/**
 * One text document kept somewhere, such as a settings file; readText gives null when it does not
 * exist yet.
 */
interface TextDocumentStore {
    fun readText(): String?

    fun writeText(text: String)
}
