package org.lorrevex.compose

import androidx.compose.ui.text.TextStyle
import org.lorrevex.core.TextStyle as CoreTextStyle

/** A Compose [TextStyle] together with the CJK layout's own [core] text style. */
public data class CjkTextStyle(
    val compose: TextStyle,
    val core: CoreTextStyle = CoreTextStyle(),
)

private val CjkDigits = "零一二三四五六七八九"

/** [n] in Chinese numerals: 1 → 一, 10 → 十, 21 → 二十一, 105 → 一百零五; 0 and negatives too. */
public fun cjkNumeral(n: Int): String {
    if (n == 0) return "零"
    if (n < 0) return "负" + cjkNumeral(-n)
    val units = listOf(1_0000_0000 to "亿", 1_0000 to "万", 1000 to "千", 100 to "百", 10 to "十")
    val result = StringBuilder()
    var rest = n
    var pendingZero = false
    for ((value, name) in units) {
        val count = rest / value
        if (count > 0) {
            if (pendingZero) result.append('零')
            // 10 to 19 read 十, 十一, ... when they lead the number.
            if (!(value == 10 && count == 1 && result.isEmpty())) {
                result.append(if (count < 10) CjkDigits[count].toString() else cjkNumeral(count))
            }
            result.append(name)
            rest %= value
            pendingZero = false
        } else if (result.isNotEmpty()) {
            pendingZero = true
        }
    }
    if (rest > 0) {
        if (pendingZero) result.append('零')
        result.append(CjkDigits[rest])
    }
    return result.toString()
}
