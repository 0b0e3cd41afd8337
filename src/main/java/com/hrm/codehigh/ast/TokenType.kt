package com.hrm.codehigh.ast

/** The kind of a highlighted code token; themes give each kind a colour. */
enum class TokenType {
    KEYWORD,
    STRING,
    NUMBER,
    COMMENT,
    OPERATOR,
    PUNCTUATION,
    IDENTIFIER,
    TYPE,
    FUNCTION,
    VARIABLE,
    CONSTANT,
    ANNOTATION,
    DECORATOR,
    BUILTIN,
    PLAIN,
}
