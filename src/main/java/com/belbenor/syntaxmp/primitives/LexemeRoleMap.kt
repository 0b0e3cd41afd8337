package com.belbenor.syntaxmp.primitives

import com.belbenor.syntaxmp.role.SyntaxRole

/**
 * Builds a lexeme → [SyntaxRole] lookup map from named groups, failing fast (via
 * [require]) if any lexeme is assigned to more than one role.
 */
fun lexemeRoleMap(vararg groups: Pair<SyntaxRole, Set<String>>): Map<String, SyntaxRole> = buildMap {
    for ((role, lexemes) in groups) {
        for (lexeme in lexemes) {
            // The earlier role is read before writing, so the error names both roles. Duplicates
            // can only arise across groups, because each group is a Set.
            val previous = this[lexeme]
            require(previous == null) {
                "Lexeme '$lexeme' is assigned to multiple syntax roles: $previous and $role."
            }
            this[lexeme] = role
        }
    }
}
