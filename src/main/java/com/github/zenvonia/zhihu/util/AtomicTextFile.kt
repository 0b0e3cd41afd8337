package com.github.zenvonia.zhihu.util

import kotlinx.io.buffered
import kotlinx.io.files.Path
import kotlinx.io.files.SystemFileSystem
import kotlinx.io.readString
import kotlinx.io.writeString

/**
 * A text file that is replaced whole: the text goes to a sibling ".tmp" file first, which is then
 * moved over the target, so a reader never sees a half-written file.
 */
class AtomicTextFile(private val path: Path) : TextDocumentStore {
    private val lock = Any()

    override fun readText(): String? = synchronized(lock) {
        if (!SystemFileSystem.exists(path)) return null
        SystemFileSystem.source(path).buffered().use { it.readString() }
    }

    override fun writeText(text: String) = synchronized(lock) {
        path.parent?.let { SystemFileSystem.createDirectories(it) }
        val temporary = Path("$path.tmp")
        SystemFileSystem.sink(temporary).buffered().use { it.writeString(text) }
        SystemFileSystem.atomicMove(temporary, path)
    }
}
