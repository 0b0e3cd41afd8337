/*
 * Enumerates the three quality filter modes, with ordinals 0 to 2 for OFF, RULES and HIDE.
 */
package com.github.zenvonia.zhihu.data

enum class QualityFilterMode {
    OFF, RULES, HIDE,
}
