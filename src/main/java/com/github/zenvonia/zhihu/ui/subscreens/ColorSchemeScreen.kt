/*
 * A developer viewer that lists every colour role of the scheme currently supplied by
 * MaterialTheme. roles() turns the scheme into ordered name and colour pairs. The screen first
 * prints a heading from ThemeManager, showing light or dark and either dynamic colour or the seed
 * colour in hex. It then draws one swatch row per pair. The heading comes from ThemeManager while
 * the swatches come from the composition's MaterialTheme, so the screen shows both where the theme
 * came from and what it produced.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.theme.ThemeManager

/** The roles of a [ColorScheme] the viewer lists, by name. */
private fun ColorScheme.roles(): List<Pair<String, Color>> = listOf(
    "primary" to primary,
    "onPrimary" to onPrimary,
    "primaryContainer" to primaryContainer,
    "onPrimaryContainer" to onPrimaryContainer,
    "inversePrimary" to inversePrimary,
    "secondary" to secondary,
    "onSecondary" to onSecondary,
    "secondaryContainer" to secondaryContainer,
    "onSecondaryContainer" to onSecondaryContainer,
    "tertiary" to tertiary,
    "onTertiary" to onTertiary,
    "tertiaryContainer" to tertiaryContainer,
    "onTertiaryContainer" to onTertiaryContainer,
    "background" to background,
    "onBackground" to onBackground,
    "surface" to surface,
    "onSurface" to onSurface,
    "surfaceVariant" to surfaceVariant,
    "onSurfaceVariant" to onSurfaceVariant,
    "surfaceTint" to surfaceTint,
    "inverseSurface" to inverseSurface,
    "inverseOnSurface" to inverseOnSurface,
    "error" to error,
    "onError" to onError,
    "errorContainer" to errorContainer,
    "onErrorContainer" to onErrorContainer,
    "outline" to outline,
    "outlineVariant" to outlineVariant,
    "scrim" to scrim,
    "surfaceBright" to surfaceBright,
    "surfaceDim" to surfaceDim,
    "surfaceContainer" to surfaceContainer,
    "surfaceContainerHigh" to surfaceContainerHigh,
    "surfaceContainerHighest" to surfaceContainerHighest,
    "surfaceContainerLow" to surfaceContainerLow,
    "surfaceContainerLowest" to surfaceContainerLowest,
)

/**
 * The colour-scheme viewer (developer options): every role of the current theme's scheme with a
 * swatch and its ARGB value, under whether the theme is dark and where its colours come from.
 */
@Composable
fun ColorSchemeScreen() {
    // Read from ThemeManager, not from the scheme, so the heading reports the mode the theme
    // manager chose.
    val dark = ThemeManager.isDarkTheme()
    // With dynamic colour off, the seed colour is shown as eight uppercase hex digits of its ARGB
    // Int. %08X prints a negative Int's bits unsigned, so it never shows a minus sign.
    val source = if (ThemeManager.useDynamicColor) "动态取色" else "主题色 #%08X".format(ThemeManager.customColor.toArgb())
    // No highlight key is passed, so no row is singled out.
    SettingsScreenScaffold("Color Scheme", "color_scheme_screen") {
        // Tagged color_scheme_mode so tests can read the mode and source line.
        Text(
            (if (dark) "深色" else "浅色") + " · " + source,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 16.dp).testTag("color_scheme_mode"),
        )
        // Rows follow the order of roles(), and each is tagged color_role_ plus the role name.
        MaterialTheme.colorScheme.roles().forEach { (name, color) ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 16.dp).testTag("color_role_$name"),
            ) {
                // A 36dp rounded swatch. The outlineVariant border gives it an edge even when its
                // colour matches the page behind it.
                Box(
                    Modifier
                        .size(36.dp)
                        .background(color, RoundedCornerShape(8.dp))
                        .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(8.dp)),
                )
                // Fixed gap between the swatch and its label.
                Spacer(Modifier.width(12.dp))
                // Formatted with %08X, for example "primary  #" followed by eight hex digits of
                // that role's ARGB value.
                Text("$name  #%08X".format(color.toArgb()), style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
