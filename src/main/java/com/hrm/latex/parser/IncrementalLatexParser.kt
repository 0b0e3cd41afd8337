/*
 * Converts TeX into display text and keeps a one-node document of it. Each append joins the new
 * piece to all earlier input and converts the whole string again, so the document always reflects
 * the full text. texToText walks the input once, looks command names up in symbols, uses the
 * script maps for caret and underscore, and recurses into brace groups.
 */
package com.hrm.latex.parser

import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.parser.model.SourceRange

/**
 * Parses TeX that may arrive in pieces. The formula is turned into one run of readable text:
 * Greek letters and common operators become their Unicode characters, `^`/`_` of one digit
 * become super- and subscripts, `\frac{a}{b}` becomes `(a)/(b)`, and grouping braces drop.
 */
class IncrementalLatexParser {
    var currentInput: String = ""
        private set

    var currentDocument: LatexNode.Document = LatexNode.Document(emptyList())
        private set

    fun append(text: String) {
        currentInput += text
        // Its one Text node spans the whole input, from 0 until its length.
        currentDocument = LatexNode.Document(
            listOf(LatexNode.Text(texToText(currentInput), SourceRange(0, currentInput.length))),
        )
    }

    fun clear() {
        currentInput = ""
        currentDocument = LatexNode.Document(emptyList())
    }
}

/**
 * Command names without the backslash; a name missing here is written out bare, so "\log" gives
 * "log".
 */
private val symbols = mapOf(
    "alpha" to "α", "beta" to "β", "gamma" to "γ", "delta" to "δ", "epsilon" to "ε", "varepsilon" to "ε",
    "zeta" to "ζ", "eta" to "η", "theta" to "θ", "iota" to "ι", "kappa" to "κ", "lambda" to "λ",
    "mu" to "μ", "nu" to "ν", "xi" to "ξ", "pi" to "π", "rho" to "ρ", "sigma" to "σ", "tau" to "τ",
    "phi" to "φ", "varphi" to "φ", "chi" to "χ", "psi" to "ψ", "omega" to "ω",
    "Gamma" to "Γ", "Delta" to "Δ", "Theta" to "Θ", "Lambda" to "Λ", "Pi" to "Π", "Sigma" to "Σ",
    "Phi" to "Φ", "Psi" to "Ψ", "Omega" to "Ω",
    "times" to "×", "cdot" to "·", "div" to "÷", "pm" to "±", "mp" to "∓", "leq" to "≤", "le" to "≤",
    "geq" to "≥", "ge" to "≥", "neq" to "≠", "ne" to "≠", "approx" to "≈", "equiv" to "≡", "sim" to "∼",
    "infty" to "∞", "partial" to "∂", "nabla" to "∇", "sum" to "∑", "prod" to "∏", "int" to "∫",
    "oint" to "∮", "sqrt" to "√", "in" to "∈", "notin" to "∉", "subset" to "⊂", "subseteq" to "⊆",
    "cup" to "∪", "cap" to "∩", "forall" to "∀", "exists" to "∃", "to" to "→", "rightarrow" to "→",
    "leftarrow" to "←", "Rightarrow" to "⇒", "Leftrightarrow" to "⇔", "cdots" to "⋯", "ldots" to "…",
    "dots" to "…", "quad" to " ", "qquad" to "  ", "," to " ", ";" to " ", "!" to "", "left" to "",
    "right" to "", "mathrm" to "", "mathbf" to "", "text" to "", "displaystyle" to "", "{" to "{",
    "}" to "}", "\\" to "\n",
)

/**
 * Characters are paired by position; a script is converted only if every character appears here,
 * and subscripts have no n.
 */
private val superscripts = "0123456789+-=()n".zip("⁰¹²³⁴⁵⁶⁷⁸⁹⁺⁻⁼⁽⁾ⁿ").toMap()
private val subscripts = "0123456789+-=()".zip("₀₁₂₃₄₅₆₇₈₉₊₋₌₍₎").toMap()

/** The readable text of a TeX formula. */
internal fun texToText(tex: String): String {
    val out = StringBuilder()
    var i = 0
    // Reads one argument at i: the next single character as is, or a brace group up to its
    // matching brace, converted recursively; at the end of input it returns an empty string.
    fun group(): String {
        if (i >= tex.length) return ""
        if (tex[i] != '{') return tex[i++].toString()
        var depth = 0
        val start = i
        while (i < tex.length) {
            if (tex[i] == '{') depth++
            if (tex[i] == '}' && --depth == 0) break
            i++
        }
        // An unclosed group takes the rest of the input; i then moves past the closing brace or
        // the end.
        val inner = tex.substring(start + 1, i.coerceAtMost(tex.length))
        i++
        return texToText(inner)
    }
    while (i < tex.length) {
        val c = tex[i]
        when {
            c == '\\' && i + 1 < tex.length -> {
                i++
                val start = i
                // A command name is a run of letters, or else exactly one other character, so "\,"
                // and "\\" are looked up as "," and "\".
                if (tex[i].isLetter()) while (i < tex.length && tex[i].isLetter()) i++ else i++
                val name = tex.substring(start, i)
                if (name == "frac") {
                    val numerator = group()
                    val denominator = group()
                    out.append("($numerator)/($denominator)")
                } else {
                    out.append(symbols[name] ?: name)
                }
            }
            c == '^' || c == '_' -> {
                i++
                val script = group()
                val map = if (c == '^') superscripts else subscripts
                // A script converts only when every character maps: "x^{10}" gives x¹⁰, while
                // "x_{i}" stays "x_i" because i has no subscript form.
                if (script.isNotEmpty() && script.all { it in map }) {
                    script.forEach { out.append(map.getValue(it)) }
                } else {
                    out.append(c).append(script)
                }
            }
            c == '{' || c == '}' -> i++
            else -> {
                out.append(c)
                i++
            }
        }
    }
    return out.toString()
}
