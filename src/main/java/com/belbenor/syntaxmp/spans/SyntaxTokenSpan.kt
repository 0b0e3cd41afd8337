/*
 * A character range from start up to endExclusive, tagged with a syntax role and language.
 */
package com.belbenor.syntaxmp.spans

import com.belbenor.syntaxmp.language.LanguageId
import com.belbenor.syntaxmp.role.SyntaxRole

data class SyntaxTokenSpan(
    val start: Int,
    val endExclusive: Int,
    val role: SyntaxRole,
    val languageId: LanguageId,
)
