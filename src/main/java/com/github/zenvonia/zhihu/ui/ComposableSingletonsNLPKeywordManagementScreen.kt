/*
 * Holds the fixed UI fragments of a screen for managing NLP blocking phrases and viewing blocking
 * records, each stored as a composable lambda in a val of one object. The screen's buttons, text
 * fields, dialogs, cards and lazy lists take these as slot content. The receiver type of each
 * lambda (RowScope, ColumnScope, LazyItemScope or none) decides which kind of slot it fits. None
 * of them read parameters or state, so what they draw depends only on the current MaterialTheme,
 * and their icons come from AppIcons.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * Each lambda is created once, when the object initialises, so every caller gets the same instance
 * on every recomposition rather than a new one.
 */
internal object ComposableSingletonsNLPKeywordManagementScreen {
    /**
     * The RowScope receiver matches slots that lay their content out in a row, such as Material3
     * button content.
     */
    val unloadModelText: @Composable (RowScope.() -> Unit) = { Text(text = "卸载模型") }

    /**
     * ColumnScope matches the Card content parameter that introCard passes this to, and the
     * onPrimaryContainer text colour here pairs with the primaryContainer colour that card sets.
     */
    val introCardContent: @Composable (ColumnScope.() -> Unit) = {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = "NLP智能屏蔽", color = MaterialTheme.colorScheme.onPrimaryContainer, style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = "基于自然语言处理技术，通过组合多个关键词成短语来表达与逻辑。例如：\"政治 敏感\" 将匹配同时包含这两个主题的内容。",
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }

    /**
     * The reference to introCardContent is read only when this lambda runs, after the object is
     * initialised, so declaration order here does not matter.
     */
    val introCard: @Composable (LazyItemScope.() -> Unit) = {
        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer), content = introCardContent)
    }

    /**
     * Lambdas without a receiver fit plain slots, such as a text field's label or placeholder, or
     * a dialog's icon and title.
     */
    val inputTextLabel: @Composable (() -> Unit) = { Text("输入文本") }

    val inputTextPlaceholder: @Composable (() -> Unit) = { Text("粘贴Feed内容或输入任意文本") }

    val extractKeywordsText: @Composable (RowScope.() -> Unit) = { Text("提取关键词") }

    val combineAsPhraseText: @Composable (RowScope.() -> Unit) = { Text("组合为短语并添加") }

    /**
     * The icon has no content description because the text beside it already names the action, and
     * the 4 dp spacer keeps the two apart.
     */
    val manualAddButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(AppIcons.Add, null)
        Spacer(modifier = Modifier.width(4.dp))
        Text("手动添加")
    }

    /**
     * Error colour marks clearing as destructive; clearRecordsText renders the same label.
     */
    val clearPhrasesText: @Composable (RowScope.() -> Unit) = { Text("清空全部", color = MaterialTheme.colorScheme.error) }

    /**
     * LazyItemScope lets this be emitted as a lazy list item; it is the empty state of the phrase
     * list and points the user to the extract and manual add controls.
     */
    val emptyPhrasesItem: @Composable (LazyItemScope.() -> Unit) = {
        Column(modifier = Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = "暂无NLP屏蔽短语", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
            Spacer(modifier = Modifier.height(8.dp))
            Text(text = "在上方提取关键词或手动添加", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        }
    }

    /**
     * Unlike the button contents, this icon carries its own description because no text label goes
     * with it; deleteIcon does the same.
     */
    val editIcon: @Composable (() -> Unit) = {
        Icon(AppIcons.Edit, "编辑", tint = MaterialTheme.colorScheme.primary)
    }

    val deleteIcon: @Composable (() -> Unit) = {
        Icon(AppIcons.Delete, "删除", tint = MaterialTheme.colorScheme.error)
    }

    val clearRecordsText: @Composable (RowScope.() -> Unit) = {
        Text("清空全部", color = MaterialTheme.colorScheme.error)
    }

    /**
     * It uses the same layout as emptyPhrasesItem, but with a single line and no hint.
     */
    val emptyRecordsItem: @Composable (LazyItemScope.() -> Unit) = {
        Column(modifier = Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(text = "暂无屏蔽记录", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyLarge)
        }
    }

    val deleteRecordButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(AppIcons.Delete, null)
        Spacer(modifier = Modifier.width(4.dp))
        Text("删除记录")
    }

    val addConfirmContent: @Composable (RowScope.() -> Unit) = {
        Icon(AppIcons.Check, null)
        Spacer(modifier = Modifier.width(4.dp))
        Text("添加")
    }

    val addCancelText: @Composable (RowScope.() -> Unit) = { Text("取消") }

    val addDialogIcon: @Composable (() -> Unit) = { Icon(AppIcons.Add, null) }

    val addDialogTitle: @Composable (() -> Unit) = { Text("手动添加NLP短语") }

    val addPhraseLabel: @Composable (() -> Unit) = { Text("短语") }

    /**
     * The hint matches the rule stated in introCardContent: space-separated keywords form one phrase that
     * matches only when all of them appear.
     */
    val addPhrasePlaceholder: @Composable (() -> Unit) = { Text("用空格分隔多个关键词，如：政治 敏感") }

    val editSaveContent: @Composable (RowScope.() -> Unit) = {
        Icon(AppIcons.Check, null)
        Spacer(modifier = Modifier.width(4.dp))
        Text("保存")
    }

    val editCancelText: @Composable (RowScope.() -> Unit) = { Text("取消") }

    val editDialogIcon: @Composable (() -> Unit) = { Icon(AppIcons.Edit, null) }

    val editDialogTitle: @Composable (() -> Unit) = { Text("编辑NLP短语") }

    val editPhraseLabel: @Composable (() -> Unit) = { Text("短语") }

    /**
     * This hint is shorter than addPhrasePlaceholder and leaves out the example phrase.
     */
    val editPhrasePlaceholder: @Composable (() -> Unit) = { Text("用空格分隔多个关键词") }
}
