/*
 * Renders a directive block as a bordered, rounded card. A monospace header line rebuilds the {%
 * tag args %} syntax, and the node's child blocks follow below it only when there are any. Colors
 * come from the current theme, reusing its quote border, code background and link colors.
 */
package com.hrm.markdown.renderer.block

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.hrm.markdown.parser.ast.DirectiveBlock
import com.hrm.markdown.renderer.LocalMarkdownTheme
import com.hrm.markdown.renderer.MarkdownBlockChildren

// ─── 块指令 ───

@Composable
fun DirectiveBlockRenderer(node: DirectiveBlock, modifier: Modifier = Modifier) {
    val theme = LocalMarkdownTheme.current
    // The same shape goes to border and background, so the fill and outline share rounded corners.
    val shape = RoundedCornerShape(8.dp)
    Column(modifier = modifier
        .fillMaxWidth()
        .border(1.dp, theme.blockQuoteBorderColor, shape)
        .background(theme.codeBlockBackground, shape)
        .padding(12.dp)
    ) {
        // 指令头部：{% tagName args %}
        Row {
            Text(
                "{% ${node.tagName}",
                style = theme.bodyStyle.copy(fontSize = 14.sp, color = theme.linkColor, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace),
            )
            // With no args this is skipped, so the header reads "{% tag %}" without a doubled
            // space.
            if (node.args.isNotEmpty()) {
                // Keys starting with "_" show only their value; others show key=value, joined by
                // spaces in entry order. For example, {_0=a, lang=kt} gives "a lang=kt".
                val argsStr = node.args.entries.joinToString(" ") { (k, v) ->
                    if (k.startsWith("_")) v else "$k=$v"
                }
                Text(
                    " $argsStr",
                    style = theme.bodyStyle.copy(fontSize = 14.sp, color = theme.blockQuoteTextColor, fontFamily = FontFamily.Monospace),
                )
            }
            Text(
                " %}",
                style = theme.bodyStyle.copy(fontSize = 14.sp, color = theme.linkColor, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace),
            )
        }

        // 子内容
        if (node.children.isNotEmpty()) {
            // The top padding separates the children from the header.
            MarkdownBlockChildren(node, Modifier.padding(top = 8.dp))
        }
    }
}
