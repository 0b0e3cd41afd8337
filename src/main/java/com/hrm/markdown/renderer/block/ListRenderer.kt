/*
 * Renders a Markdown list block with Compose. ListBlockRenderer chooses the item spacing and one
 * marker width shared by the whole list, then hands each ListItem to a deferred column that calls
 * ListItemRenderer with the item's display number. ListItemRenderer lays out one row: a checkbox,
 * number or bullet, then the item's non-blank child blocks, each drawn through BlockRenderer.
 * Because the marker width is computed once per list, every number in a list lines up
 * right-aligned in the same column.
 */
package com.hrm.markdown.renderer.block

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.hrm.markdown.parser.ast.BlankLine
import com.hrm.markdown.parser.ast.Heading
import com.hrm.markdown.parser.ast.Image
import com.hrm.markdown.parser.ast.ListBlock
import com.hrm.markdown.parser.ast.ListItem
import com.hrm.markdown.parser.ast.Paragraph
import com.hrm.markdown.parser.ast.SetextHeading
import com.hrm.markdown.renderer.DeferredMarkdownColumn
import com.hrm.markdown.renderer.LocalMarkdownTheme

/**
 * 列表块渲染器。
 *
 * 支持无序列表（•）和有序列表（1. 2. 3.），以及任务列表（复选框）。
 */
@Composable
fun ListBlockRenderer(
    node: ListBlock,
    modifier: Modifier = Modifier,
) {
    val theme = LocalMarkdownTheme.current
    // Tight lists use a fixed 2.dp gap between items, while loose lists use the theme's block
    // spacing.
    val itemSpacing = if (node.tight) 2.dp else theme.blockSpacing

    // Only ListItem children are kept, so the column's index counts list items alone.
    val items = node.children.filterIsInstance<ListItem>()

    val markerWidth =
        if (node.ordered) {
            val density = LocalDensity.current

            // 使用 rememberTextMeasurer() 测量序号宽度，使其与实际渲染字体一致。
            val textMeasurer = rememberTextMeasurer()
            val startNumberDigits = node.startNumber.toString().length
            // Digits are counted at both ends of the range. For example, startNumber 8 with 5
            // items runs 8..12, so maxDigits is 2. With no items, lastIndex is -1.
            val lastNumberDigits = (node.startNumber + items.lastIndex).toString().length
            val maxDigits = maxOf(startNumberDigits, lastNumberDigits)
            val currentStyle = theme.bodyStyle
            // The width is measured again only when maxDigits, the body style or the measurer
            // changes. The widest single digit times maxDigits gives an upper bound for any number
            // of that length.
            val markerWidthPx = remember(maxDigits, currentStyle, textMeasurer) {
                val maxDigitMeasured =
                    (0..9).maxOf { digit ->
                        textMeasurer.measure(digit.toString(), style = theme.bodyStyle).size.width
                    }
                val dotMeasured = textMeasurer.measure(".", style = theme.bodyStyle).size.width
                // For example, a widest digit of 10px, 2 digits and a 4px dot give 24px. After
                // conversion to dp, 4.dp is added for the marker's end padding, and the result is
                // at least 24.dp.
                maxDigitMeasured * maxDigits + dotMeasured
            }
            (with(density) { markerWidthPx.toDp() } + 4.dp).coerceAtLeast(24.dp)
        } else {
            // Bullets use a fixed width, no matter which font is used.
            16.dp
        }

    // The index is the item's position in items, so each displayed number is startNumber plus that
    // position.
    DeferredMarkdownColumn(
        items = items,
        modifier = modifier.fillMaxWidth(),
        spacing = itemSpacing,
        estimatedItemHeight = 0.5f,
    ) { index, item ->
        ListItemRenderer(
            item = item,
            ordered = node.ordered,
            index = node.startNumber + index,
            markerWidth = markerWidth,
        )
    }
}

@Composable
private fun ListItemRenderer(
    item: ListItem,
    ordered: Boolean,
    index: Int,
    markerWidth: Dp,
    modifier: Modifier = Modifier,
) {
    val theme = LocalMarkdownTheme.current
    // Blank lines are skipped both when choosing the alignment and when rendering the children.
    val firstChild = item.children.firstOrNull { it !is BlankLine }

    // 段落以非图片内容开头或标题开头时，标记按文字基线对齐；其余情况顶部对齐。
    val useBaseline = if (firstChild is Paragraph) {
        firstChild.children.firstOrNull() !is Image
    } else {
        firstChild is Heading || firstChild is SetextHeading
    }

    // 子块放在 Box 内的 Column 中，由 Arrangement.spacedBy 处理块间间距。
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = theme.listIndent),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The marker and the content box get the same modifier, so they share either the first
        // baseline or top alignment.
        val markerAlign = if (useBaseline) Modifier.alignByBaseline() else Modifier.align(Alignment.Top)
        if (item.taskListItem) {
            // A task item shows a checkbox in place of the number or bullet, and it is always
            // top-aligned. Because onCheckedChange is null, the box only displays the parsed
            // state.
            Checkbox(
                checked = item.checked,
                onCheckedChange = null,
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.Top),
                colors = CheckboxDefaults.colors(
                    checkedColor = theme.taskCheckedColor,
                    uncheckedColor = theme.taskUncheckedColor,
                ),
            )
        } else {
            if (ordered) {
                // The number is right-aligned inside markerWidth, and its 4.dp end padding matches
                // the 4.dp added to that width.
                BasicText(
                    text = "$index.",
                    modifier = Modifier
                        .width(markerWidth)
                        .padding(end = 4.dp)
                        .then(markerAlign),
                    style = theme.bodyStyle.copy(
                        color = theme.listBulletColor,
                        textAlign = TextAlign.End,
                    ),
                )
            } else {
                BasicText(
                    text = "•",
                    modifier = Modifier
                        .width(markerWidth)
                        .then(markerAlign),
                    style = theme.bodyStyle.copy(
                        color = theme.listBulletColor,
                    ),
                )
            }
        }

        Box(
            modifier = Modifier
                .weight(1f)
                .then(markerAlign),
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(theme.blockSpacing),
                horizontalAlignment = Alignment.Start,
            ) {
                item.children.filter { it !is BlankLine }.forEach { child ->
                    val childKey = child.stableKey
                    val childRevision = blockRenderRevision(child)
                    // Each child is keyed by both its key and its revision, so a change in either
                    // starts a fresh composition for that child instead of reusing its previous
                    // state.
                    key(childKey, childRevision) {
                        BlockRenderer(block = child, contentRevision = childRevision)
                    }
                }
            }
        }
    }
}
