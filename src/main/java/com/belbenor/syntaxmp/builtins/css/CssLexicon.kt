package com.belbenor.syntaxmp.builtins.css

/**
 * CSS at-rule names, without the leading `@`.
 */
val CssAtRules = setOf(
    "charset", "container", "counter-style", "document", "font-face",
    "font-feature-values", "import", "keyframes", "layer", "media",
    "namespace", "page", "property", "supports",
)

/**
 * A subset of common CSS keyword values.
 */
val CssNamedConstants = setOf(
    "absolute", "auto", "block", "bold", "center", "flex", "grid", "hidden",
    "inherit", "initial", "inline", "none", "relative", "solid", "transparent",
    "unset",
)
