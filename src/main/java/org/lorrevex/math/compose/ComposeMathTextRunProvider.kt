/*
 * Paints the host text runs of positioned math boxes onto a Compose Canvas, and supplies a
 * remembered run provider for composition. Drawing acts only when the provider also exposes
 * Compose text layouts. Once it does, every placement must have a layout or drawing throws.
 */
package org.lorrevex.math.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Density

import org.lorrevex.math.layout.MathTextRunProvider

public fun Canvas.drawComposeMathTextRuns(
    provider: MathTextRunProvider?,
    boxes: List<PositionedBox>,
    formulaColor: Color,
) {
    // Providers without Compose layouts make this a silent no-op rather than an error.
    val composeProvider = provider as? ComposeMathTextReplayCatalog ?: return
    val inheritedArgb = formulaColor.toArgb()
    boxes.forEach { positionedBox ->
        positionedBox.box.hostTextRuns.forEach { placement ->
            val layout = composeProvider.textLayout(placement.runId)
                ?: error("No Compose text replay for ${placement.runId}")
            // A placement without its own paint color uses the formula color unchanged; otherwise
            // its color is modulated against the formula color.
            val color = Color(placement.paintColor?.modulatedArgb(inheritedArgb) ?: inheritedArgb)
            // Save and restore in a finally block keep each run's translation from leaking into
            // the next run, even if painting throws.
            save()
            try {
                // The origin moves to the top of the run, since the paragraph paints from its top.
                // For example, box y 10, baselineY 20 and ascent 15 give a y of 15.
                translate(
                    positionedBox.x + placement.x,
                    positionedBox.y + placement.baselineY - placement.ascent,
                )
                layout.multiParagraph.paint(this, color = color)
            } finally {
                restore()
            }
        }
    }
}

@Composable
public fun rememberComposeMathTextRunProvider(
    hostStyle: TextStyle,
    density: Density,
): MathTextRunProvider {
    // The measurer caches up to 64 layouts, and the provider is rebuilt whenever the measurer,
    // style or density changes.
    val textMeasurer = rememberTextMeasurer(cacheSize = 64)
    return remember(textMeasurer, hostStyle, density) {
        ComposeMathTextRunProvider(textMeasurer, hostStyle, density)
    }
}
