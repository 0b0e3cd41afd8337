/*
 * Adds Android modifiers for Markdown text selection: a magnifier that follows the selection, and
 * Copy and Select All entries in the text context menu. Both read their state from the
 * MarkdownSelectionManager passed in. The magnifier reports its own measured size back into the
 * center calculation through shared remembered state. Each menu action goes through one helper,
 * which decides whether the menu closes afterwards. The file-level suppression lets the code use
 * Compose foundation declarations that normal visibility rules would hide.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.hrm.markdown.renderer.selection.androidx

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.PlatformMagnifierFactory
import androidx.compose.foundation.isPlatformMagnifierSupported
import androidx.compose.foundation.magnifier
import androidx.compose.foundation.text.TextContextMenuItems
import androidx.compose.foundation.text.contextmenu.builder.TextContextMenuBuilderScope
import androidx.compose.foundation.text.contextmenu.modifier.addTextContextMenuComponentsWithContext
import androidx.compose.foundation.text.selection.addPlatformTextContextMenuItems
import androidx.compose.foundation.text.selection.animatedSelectionMagnifier
import androidx.compose.foundation.text.textItem
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize

/**
 * Android 平台：基于 Compose 内置的平台放大镜 API，为 Markdown 选区手柄追加放大镜。
 *
 * - 接收 [MarkdownSelectionManager]（而非 SelectionManager），
 *   并据此计算放大镜中心。
 *
 * 当平台不支持放大镜时直接返回原 Modifier。
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.markdownSelectionMagnifier(
    manager: MarkdownSelectionManager,
): Modifier {
    // Where the platform has no magnifier, the receiver is returned unchanged, so no composed
    // block or state is created.
    if (!isPlatformMagnifierSupported()) {
        return this
    }

    // composed gives each modified element its own remembered state, which the size holder and
    // lambdas below need.
    return composed {
        val density = LocalDensity.current
        // Holds IntSize.Zero until onSizeChanged first reports a size, so the center is computed
        // with a zero size until then.
        val magnifierSize = remember { mutableStateOf(IntSize.Zero) }

        // The lambda reads magnifierSize.value each time it is called, so a later size report
        // changes the center; it is rebuilt only when manager changes.
        val magnifierCenter = remember(manager) {
            {
                calculateMarkdownSelectionMagnifierCenterAndroid(
                    manager = manager,
                    magnifierSize = magnifierSize.value,
                )
            }
        }

        // Keyed on density because the dp-to-pixel conversion in onSizeChanged depends on it.
        val defaultMagnifier = remember(density) {
            {
                    center: () -> Offset ->
                Modifier.magnifier(
                    sourceCenter = { @OptIn(ExperimentalFoundationApi::class) center() },
                    onSizeChanged = { size: DpSize ->
                        magnifierSize.value = with(density) {
                            // Rounds the dp size to whole pixels, for example 100.dp at density
                            // 2.0 gives 200 px.
                            IntSize(
                                size.width.roundToPx(),
                                size.height.roundToPx(),
                            )
                        }
                    },
                    useTextDefault = true,
                    platformMagnifierFactory = PlatformMagnifierFactory.getForCurrentPlatform(),
                )
            }
        }

        // Passes the center supplier and the magnifier builder to Compose's animated selection
        // magnifier, which produces the final modifier.
        animatedSelectionMagnifier(magnifierCenter, defaultMagnifier)
    }
}

/**
 * 为 `SelectionContainer` 路径追加整块选中的菜单项：Copy / Select All。
 *
 *  1. 选中文本来自我们自己的 [MarkdownSelectionManager.contextTextAndSelection]
 *  2. 动作（copy / selectAll）作用于 [MarkdownSelectionManager]
 */
@OptIn(ExperimentalFoundationApi::class)
fun Modifier.addMarkdownSelectionContainerTextContextMenuComponents(
    selectionManager: MarkdownSelectionManager,
): Modifier =
    addTextContextMenuComponentsWithContext { context ->
        val (contextText, selection) = selectionManager.contextTextAndSelection
            ?: (null to null)
        // A null contextTextAndSelection becomes a null text and selection pair, so this platform
        // call still runs with both values set to null.
        addPlatformTextContextMenuItems(
            context = context,
            // 选区内容不可编辑
            editable = false,
            text = contextText,
            selection = selection,
            platformSelectionBehaviors = selectionManager.platformSelectionBehaviors,
        ) {
            // This separator and the closing one set Copy and Select All apart from the
            // platform-provided items.
            separator()

            // Copy（空选不可点）
            selectionContainerItem(
                context = context,
                item = TextContextMenuItems.Copy,
                shouldBeEnabled = selectionManager.isNonEmptySelection(),
                action = {
                    selectionManager.copy()
                    if (selectionManager.isInTouchMode()) {
                        // 触屏模式下复制后释放选区
                        selectionManager.onRelease()
                    }
                },
            )

            // Select All（已全选时禁用；触屏模式且工具栏显示时点击后不收起菜单）
            selectionContainerItem(
                context = context,
                item = TextContextMenuItems.SelectAll,
                shouldBeEnabled = !selectionManager.isEntireContainerSelected,
                closePredicate = {
                    !selectionManager.showToolbar ||
                        !selectionManager.isInTouchMode()
                },
                action = selectionManager::selectAll,
            )
            // The closing separator keeps any later menu entries apart from this group.
            separator()
        }
    }

/**
 * Adds one menu item whose label is resolved from the context's resources, and closes the menu
 * after the action unless closePredicate returns false.
 */
@OptIn(ExperimentalFoundationApi::class)
private fun TextContextMenuBuilderScope.selectionContainerItem(
    context: Context,
    item: TextContextMenuItems,
    shouldBeEnabled: Boolean,
    closePredicate: (() -> Boolean)? = null,
    action: () -> Unit,
) {
    // shouldBeEnabled is evaluated when the item is built, not when it is clicked.
    textItem(context.resources, item, shouldBeEnabled) {
        action()
        // 未给出 closePredicate 或其返回 true 时收起菜单
        if (closePredicate?.invoke() ?: true) {
            close()
        }
    }
}
