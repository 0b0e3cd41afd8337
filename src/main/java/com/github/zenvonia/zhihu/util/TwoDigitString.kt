package com.github.zenvonia.zhihu.util

/**
 * The number with a leading zero below 10: 7 gives "07", 12 gives "12".
 */
fun Int.twoDigitString(): String = toString().padStart(2, '0')
