/*
 * Checks that findBraceBalancedEnd returns the index of the close matching the open at the start
 * index, or the input length when nothing closes it.
 */
package com.belbenor.syntaxmp.primitives

import org.junit.Assert.assertEquals
import org.junit.Test

class BraceBalancingTest {
    @Test
    fun findsTheMatchingCloseOfNestedBraces() {
        assertEquals(6, findBraceBalancedEnd("{a{b}c}", 0))
        assertEquals(7, findBraceBalancedEnd("f(a(b)c)", 1, '(', ')'))
    }

    @Test
    fun skipsBracesInStringsCommentsAndEscapes() {
        val code = """{ "}" '}' `}` // }
            /* } */ \} }"""
        assertEquals(code.lastIndexOf('}'), findBraceBalancedEnd(code, 0))
    }

    @Test
    fun unbalancedOrUnterminatedInputEndsAtTheLength() {
        assertEquals(4, findBraceBalancedEnd("{{a}", 0))
        assertEquals(6, findBraceBalancedEnd("{ /* }", 0))
        // A string left open by a trailing backslash also runs to the length, which is 5 here.
        assertEquals(5, findBraceBalancedEnd("{ \"}\\", 0))
    }
}
