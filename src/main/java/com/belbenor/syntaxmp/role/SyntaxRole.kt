package com.belbenor.syntaxmp.role

/** What a token is, for coloring. */
enum class SyntaxRole {
    Keyword,
    String,
    Comment,
    Number,
    Constant,
    Key,
    Variable,
    Operator,
}
