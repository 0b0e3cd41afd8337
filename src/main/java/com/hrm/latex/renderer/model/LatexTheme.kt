package com.hrm.latex.renderer.model

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Unified theme for LaTeX formula rendering.
 *
 * Supports built-in fixed themes (Light/Dark/Material3),
 * light/dark color pairs, and fully custom colors.
 *
 * ## Usage Examples
 * ```
 * // Fixed light theme
 * theme = LatexTheme.light()
 *
 * // Separate colors for light and dark mode
 * theme = LatexTheme.auto()
 *
 * // Project's Material3 color scheme
 * theme = LatexTheme.material3(MaterialTheme.colorScheme)
 *
 * // Fully custom
 * theme = LatexTheme.Fixed(
 *     LatexThemeColors(color = Color.Blue, backgroundColor = Color.White.copy(alpha = 0.9f))
 * )
 * ```
 */
sealed interface LatexTheme {

    /**
     * Fixed theme — uses the same colors regardless of light/dark mode.
     */
    data class Fixed(internal val colors: LatexThemeColors) : LatexTheme

    /**
     * Adaptive theme — holds one set of colors for light mode and one for dark mode.
     */
    data class Adaptive(
        internal val light: LatexThemeColors,
        internal val dark: LatexThemeColors,
    ) : LatexTheme

    /**
     * Factories return the LatexTheme interface rather than Fixed or Adaptive, so callers choose a
     * mode without depending on the variant. Both variants are data classes, so two themes built
     * from equal colors compare equal.
     */
    companion object {
        // ── Default color constants ──

        internal val DefaultLightColors = LatexThemeColors(
            color = Color.Black,
            backgroundColor = Color.Transparent,
        )

        /**
         * Both default sets keep a transparent background, so only the formula color differs
         * between modes and whatever sits behind the formula shows through. The default parameters
         * of light(), dark() and auto() read these values, so changing them changes all three
         * factories.
         */
        internal val DefaultDarkColors = LatexThemeColors(
            color = Color.White,
            backgroundColor = Color.Transparent,
        )

        // ── Factory methods ──

        /**
         * Light/dark theme.
         *
         * @param light Light mode formula colors (default black on transparent)
         * @param dark Dark mode formula colors (default white on transparent)
         */
        fun auto(
            light: LatexThemeColors = DefaultLightColors,
            dark: LatexThemeColors = DefaultDarkColors,
        ): LatexTheme = Adaptive(light, dark)

        /**
         * Fixed light theme.
         *
         * @param color Formula color (default black)
         * @param backgroundColor Background color (default transparent)
         */
        fun light(
            color: Color = DefaultLightColors.color,
            backgroundColor: Color = DefaultLightColors.backgroundColor,
        ): LatexTheme = Fixed(LatexThemeColors(color = color, backgroundColor = backgroundColor))

        /**
         * Fixed dark theme.
         *
         * @param color Formula color (default white)
         * @param backgroundColor Background color (default transparent)
         */
        fun dark(
            color: Color = DefaultDarkColors.color,
            backgroundColor: Color = DefaultDarkColors.backgroundColor,
        ): LatexTheme = Fixed(LatexThemeColors(color = color, backgroundColor = backgroundColor))

        /**
         * Project's Material3 color scheme theme (requires a ColorScheme instance).
         *
         * Uses the scheme's onSurface and surface colors.
         *
         * @param colorScheme The Material3 color scheme to use
         */
        fun material3(colorScheme: ColorScheme): LatexTheme = Fixed(
            LatexThemeColors(
                color = colorScheme.onSurface,
                backgroundColor = colorScheme.surface,
            )
        )

        /**
         * Project's Material3 color scheme theme (must be called inside a @Composable function).
         *
         * Shorthand for `material3(MaterialTheme.colorScheme)`.
         */
        @Composable
        fun material3(): LatexTheme = material3(MaterialTheme.colorScheme)
    }
}
