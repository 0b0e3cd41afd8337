/*
 * Enumerates the two ruby annotation kinds: Pinyin and Bopomofo.
 */
package org.lorrevex.core

enum class RubyKind {
    Pinyin,
    Bopomofo,
}
