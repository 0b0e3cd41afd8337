/*
 * Checks LinkAddressDisplay.displaysAddress(text, url), which reports whether a link's visible
 * text is the address it points to.
 */
package org.lorrevex.core

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LinkAddressDisplayTest {
    @Test
    fun theAddressTextWithOrWithoutASchemeDisplaysTheAddress() {
        // The text may equal the address outright, or equal it once an https or mailto scheme
        // prefix is removed.
        assertTrue(LinkAddressDisplay.displaysAddress("zhihu.com/q", "zhihu.com/q"))
        assertTrue(LinkAddressDisplay.displaysAddress("zhihu.com/q", "https://zhihu.com/q"))
        assertTrue(LinkAddressDisplay.displaysAddress("a@b.c", "mailto:a@b.c"))
    }

    @Test
    fun otherTextSchemesCaseAndEmptyStringsDoNot() {
        // An ftp prefix is not stripped, letter case and a trailing slash must match, and two
        // empty strings do not count.
        assertFalse(LinkAddressDisplay.displaysAddress("link", "https://zhihu.com/q"))
        assertFalse(LinkAddressDisplay.displaysAddress("zhihu.com", "ftp://zhihu.com"))
        assertFalse(LinkAddressDisplay.displaysAddress("Zhihu.com", "https://zhihu.com"))
        assertFalse(LinkAddressDisplay.displaysAddress("zhihu.com", "https://zhihu.com/"))
        assertFalse(LinkAddressDisplay.displaysAddress("", ""))
    }
}
