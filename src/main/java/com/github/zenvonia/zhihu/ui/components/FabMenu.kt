/*
 * Shows a floating action button that expands into a menu of actions, with the open state owned by
 * the caller through expanded and onExpandedChange. Toggling the button, pressing back and picking
 * any item all report through that callback, and back presses and item clicks always request
 * closing. The toggle's checked progress drives both the icon animation and the swap to the close
 * icon.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.material3.FloatingActionButtonMenu
import androidx.compose.material3.FloatingActionButtonMenuItem
import androidx.compose.material3.Text
import androidx.compose.material3.ToggleFloatingActionButton
import androidx.compose.material3.ToggleFloatingActionButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.icons.AppIcon
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.platform.PlatformBackHandler

/**
 * The caller must feed each onExpandedChange value back into expanded, or the menu stays as it
 * was.
 */
@Composable
fun FabMenu(
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    icon: AppIcon,
    contentDescription: String,
    actions: List<FabMenuAction>,
    modifier: Modifier = Modifier,
    buttonModifier: Modifier = Modifier,
    buttonAlpha: Float = 1f,
) {
    // Enabled only while expanded, so a back press on a collapsed menu is left to other handlers.
    PlatformBackHandler(enabled = expanded) {
        onExpandedChange(false)
    }

    // Each item asks to collapse the menu before running its action, and gets a test tag only when
    // its testTag is non-null.
    FloatingActionButtonMenu(
        expanded = expanded,
        button = {
            ToggleFloatingActionButton(
                checked = expanded,
                onCheckedChange = onExpandedChange,
                modifier = buttonModifier.graphicsLayer {
                    // For example, with buttonAlpha 0.4 the collapsed button draws at 40% opacity,
                    // while the open menu always shows it fully opaque.
                    alpha = if (expanded) 1f else buttonAlpha
                },
                containerSize = ToggleFloatingActionButtonDefaults.containerSize(48.dp, 48.dp),
                containerCornerRadius = ToggleFloatingActionButtonDefaults.containerCornerRadius(12.dp, 24.dp),
            ) {
                // Switch to the close icon once the toggle is more than halfway checked
                Icon(
                    imageVector = if (checkedProgress > 0.5f) AppIcons.Close else icon,
                    contentDescription = if (expanded) "收起" else contentDescription,
                    modifier = with(ToggleFloatingActionButtonDefaults) {
                        // checkedProgress is passed as a lambda so the icon animation reads the
                        // current toggle progress each frame.
                        Modifier.animateIcon(
                            { checkedProgress },
                            size = ToggleFloatingActionButtonDefaults.iconSize(22.dp, 22.dp),
                        )
                    },
                )
            }
        },
        modifier = modifier,
        content = {
            actions.forEach { action ->
                FloatingActionButtonMenuItem(
                    onClick = {
                        onExpandedChange(false)
                        action.onClick()
                    },
                    text = { Text(action.label) },
                    icon = { Icon(action.icon, null) },
                    modifier = action.testTag?.let { Modifier.testTag(it) } ?: Modifier,
                )
            }
        },
    )
}
