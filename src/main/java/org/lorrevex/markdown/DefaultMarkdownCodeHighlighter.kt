package org.lorrevex.markdown

import com.belbenor.syntaxmp.builtins.shell.ShellTokenizer
import com.belbenor.syntaxmp.builtins.yaml.YamlTokenizer
import com.belbenor.syntaxmp.builtins.zsh.ZshTokenizer
import com.belbenor.syntaxmp.language.LanguageExtension
import com.belbenor.syntaxmp.language.LanguageId
import com.belbenor.syntaxmp.language.trimAndLowercaseOrNull
import com.belbenor.syntaxmp.tokenizer.TokenizeRequest

/**
 * Highlights code through the syntaxmp tokenizers of the languages they know (YAML, shell, zsh);
 * code in other languages is drawn in one color. Roles are the tokenizers' role names in lowercase.
 */
object DefaultMarkdownCodeHighlighter : MarkdownCodeHighlighter {
    private val extensions = listOf(
        LanguageExtension(LanguageId("yaml"), setOf("yml"), YamlTokenizer),
        LanguageExtension(LanguageId("shell"), setOf("sh", "bash", "console", "shellscript"), ShellTokenizer),
        LanguageExtension(LanguageId("zsh"), emptySet(), ZshTokenizer),
    )

    override fun highlight(code: String, language: String?): List<MarkdownCodeToken> {
        val name = language.trimAndLowercaseOrNull() ?: return emptyList()
        val extension = extensions.firstOrNull { it.languageId.value == name || name in it.aliases }
            ?: return emptyList()
        return extension.tokenizer.tokenize(TokenizeRequest(code, extension.languageId)).map { span ->
            MarkdownCodeToken(MarkdownTextRange(span.start, span.endExclusive), span.role.name.lowercase())
        }
    }
}
