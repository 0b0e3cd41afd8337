package com.github.zenvonia.zhihu.ui.components

/**
 * The Material shape behind a [ShapedIcon].
 */
enum class IconShape {
    Cookie,
    Sunny,
    Clover,
    Flower,
}
