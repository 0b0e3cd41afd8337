/*
 * Draws a tab block as a rounded panel with a header row of clickable titles and, below it, the
 * body of the one selected tab. Only TabItem children become tabs. One remembered index drives
 * both the header styling and which tab's content is shown, so clicking a title changes both.
 */
package com.hrm.markdown.renderer.block

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.hrm.markdown.parser.ast.TabBlock
import com.hrm.markdown.parser.ast.TabItem
import com.hrm.markdown.renderer.LocalMarkdownTheme
import com.hrm.markdown.renderer.MarkdownBlockChildren

/**
 * Renders a [TabBlock] as a tabbed container with selectable headers.
 */
@Composable
fun TabBlockRenderer(node: TabBlock, modifier: Modifier = Modifier) {
    val theme = LocalMarkdownTheme.current
    // Keyed on node, so the filtered list is rebuilt only when a different node arrives. Children
    // that are not TabItem are dropped.
    val tabs = remember(node) { node.children.filterIsInstance<TabItem>() }
    // With no TabItem children, nothing is drawn at all, not even an empty panel.
    if (tabs.isEmpty()) return

    // This state is not keyed on node, so the index survives a node change. If the new block has
    // fewer tabs, no title is highlighted and getOrNull draws no content.
    var selected by remember { mutableIntStateOf(0) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(theme.codeBlockBackground),
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(theme.codeBlockTitleBackground)
                .padding(horizontal = 4.dp),
        ) {
            // The list index is the selection key; clicking stores it in selected, which
            // recomposes the header and the content.
            tabs.forEachIndexed { index, tab ->
                Box(
                    modifier = Modifier
                        .clickable { selected = index }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    // Only the selected title uses the link colour and bold weight. For example,
                    // with three tabs and selected = 1, only the second title is bold.
                    Text(
                        text = tab.title,
                        style = theme.bodyStyle.copy(
                            color = if (index == selected) theme.linkColor else Color.Gray,
                            fontWeight = if (index == selected) FontWeight.Bold
                                         else FontWeight.Normal,
                        ),
                    )
                }
            }
        }

        // Content
        tabs.getOrNull(selected)?.let { tab ->
            Box(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
                // Only the selected tab's children are composed; the other tabs' bodies are not
                // rendered.
                MarkdownBlockChildren(tab)
            }
        }
    }
}
