/*
 * Assigns a font role to a range of text, using default locale context when none is given.
 */
package org.lorrevex.font

import org.lorrevex.core.TextRange

interface FontRoleClassifier {
    fun classify(
        text: String,
        range: TextRange,
        context: FontRoleContext = FontRoleContext(),
    ): FontRole
}
