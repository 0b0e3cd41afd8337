/*
 * Draws a round toggle chip with an icon and an optional text label. The caller owns the checked
 * state: a tap reports the flipped value through onCheckedChange, and the chip redraws only when
 * the new value is passed back in.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * An icon with an optional label that toggles; checked it sits on the primary container,
 * unchecked it is drawn in uncheckedContentColor.
 */
@Suppress("ktlint:standard:function-naming")
@Composable
fun ActionToggleButton(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    icon: @Composable () -> Unit,
    label: String? = null,
    uncheckedContentColor: Color = MaterialTheme.colorScheme.onSurface,
) {
    // The Surface's contentColor becomes the default colour of the icon and the Text, so both
    // switch colour together with the background.
    Surface(
        shape = CircleShape,
        color = if (checked) MaterialTheme.colorScheme.primaryContainer else Color.Transparent,
        contentColor = if (checked) MaterialTheme.colorScheme.onPrimaryContainer else uncheckedContentColor,
        modifier = Modifier.toggleable(value = checked, role = Role.Switch, onValueChange = onCheckedChange),
    ) {
        // The padding sits inside the toggleable Surface, so the whole padded circle responds to
        // taps.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            icon()
            // With a null label, neither the spacer nor the text is added, so the chip shrinks to
            // the icon plus its padding.
            if (label != null) {
                Spacer(Modifier.width(6.dp))
                Text(label)
            }
        }
    }
}
