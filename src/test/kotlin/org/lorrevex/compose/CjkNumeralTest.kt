/*
 * Checks Chinese list numbering: ListMarker.CjkNumber().format adds 、 after the numeral that
 * cjkNumeral builds.
 */
package org.lorrevex.compose

import org.junit.Assert.assertEquals
import org.junit.Test

/** Ordered lists numbered in Chinese ([ListMarker.CjkNumber]). */
class CjkNumeralTest {
    @Test
    fun formatsChineseNumerals() {
        assertEquals("一、", ListMarker.CjkNumber().format(1))
        assertEquals("十、", ListMarker.CjkNumber().format(10))
        assertEquals("十二", cjkNumeral(12))
        assertEquals("二十一", cjkNumeral(21))
        // Skipped places become 零, as in 105 and 1010.
        assertEquals("一百零五", cjkNumeral(105))
        assertEquals("一千零一十", cjkNumeral(1010))
    }
}
