package com.github.zenvonia.zhihu.ui.subscreens

/**
 * key is the lowercase identifier and label the text shown to users.
 */
enum class CreationEntryPosition(
    val key: String,
    val label: String,
) {
    Floating("floating", "悬浮按钮"),
    Top("top", "顶部导航"),
    Bottom("bottom", "底部导航"),
    ;

    companion object {
        /** The position whose key is [key]; floating when none or an unknown one is stored. */
        fun fromKey(key: String): CreationEntryPosition = entries.firstOrNull { it.key == key } ?: Floating
    }
}
