/*
 * Builds the Material 3 list row for the BlockedKeyword at a given index. Helper composables
 * supply the headline and supporting text. Two trailing icon buttons get click handlers that are
 * remembered per callback and keyword.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import com.github.zenvonia.zhihu.viewmodel.filter.BlockedKeyword

// Renders one blocked phrase row with edit and delete actions; a lazy list's item content calls it
// as content(this, index).
class NlpPhraseItemContent(
    val items: List<BlockedKeyword>,
    val onEditKeyword: (BlockedKeyword) -> Unit,
    val onDeleteKeyword: (BlockedKeyword) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie in 0 until items.size, or the lookup throws, so the caller's item
        // count must match this list.
        val keyword = items[index]
        ListItem(
            headlineContent = {
                NlpKeywordHeadline(keyword)
            },
            supportingContent = {
                NlpKeywordSupporting(keyword)
            },
            trailingContent = {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Keying remember on the callback and the keyword reuses one click handler
                    // across recompositions and rebuilds it only when either key changes.
                    IconButton(
                        onClick =
                            remember(onEditKeyword, keyword) {
                                NlpKeywordEditAction(onEditKeyword, keyword)
                            },
                    ) {
                        // Icon-only buttons need a content description so screen readers can label
                        // them.
                        Icon(Icons.Outlined.Edit, contentDescription = "编辑")
                    }
                    IconButton(
                        onClick =
                            remember(onDeleteKeyword, keyword) {
                                // Because the key includes the keyword, a change to the item at
                                // this index rebinds the handler to the new keyword.
                                NlpKeywordDeleteAction(onDeleteKeyword, keyword)
                            },
                    ) {
                        Icon(Icons.Outlined.Delete, contentDescription = "删除")
                    }
                }
            },
        )
    }
}
