// Stand-in for the missing painter: it places a render plan's boxes and draws their host text runs
// through drawComposeMathTextRuns (Compose text layout); glyph and rule painting is not here.
package org.lorrevex.math.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import org.lorrevex.math.core.MathBox
import org.lorrevex.math.core.MathHostTextRunId
import org.lorrevex.math.layout.MathComposeFontFace
import org.lorrevex.math.layout.MathHostTextBox
import org.lorrevex.math.layout.MathTextRunProvider
import org.lorrevex.math.layout.MathTextRunProviderResult
import org.lorrevex.math.layout.MathTextRunRequest
import kotlin.math.ceil
import kotlin.math.roundToInt

/** A box placed in a plan: [x] from the left edge, its baseline [y] from the top. */
public data class PositionedBox(
    val box: MathBox,
    val x: Float,
    val y: Float,
)

/** Draws [plan] at its own size, reporting its first baseline. */
@Composable
internal fun FixedLorrevexMathPlan(
    plan: RenderPlan,
    modifier: Modifier,
    color: Color,
    face: MathComposeFontFace,
    textRunProvider: MathTextRunProvider?,
) {
    Layout(
        modifier = modifier.drawBehind {
            drawIntoCanvas { it.drawComposeMathTextRuns(textRunProvider, plan.boxes, color) }
        },
    ) { _, constraints ->
        val width = ceil(plan.width).toInt().coerceIn(constraints.minWidth, constraints.maxWidth)
        val height = ceil(plan.height).toInt().coerceIn(constraints.minHeight, constraints.maxHeight)
        layout(width, height, mapOf(FirstBaseline to plan.firstBaseline.roundToInt())) {}
    }
}

/** Measures host text runs with Compose's [TextMeasurer] and keeps each layout to draw it again. */
internal class ComposeMathTextRunProvider(
    private val textMeasurer: TextMeasurer,
    private val hostStyle: TextStyle,
    private val density: Density,
) : MathTextRunProvider(), ComposeMathTextReplayCatalog {
    private val layouts = mutableListOf<TextLayoutResult>()

    override fun measure(request: MathTextRunRequest): MathTextRunProviderResult {
        val layout = textMeasurer.measure(
            text = AnnotatedString(request.text),
            style = hostStyle.copy(fontSize = with(density) { request.fontSizePx.toSp() }),
            softWrap = false,
            density = density,
        )
        val runId = synchronized(layouts) {
            layouts += layout
            MathHostTextRunId(layouts.lastIndex)
        }
        val ascent = layout.firstBaseline
        return MathTextRunProviderResult.ReadyBox(
            MathHostTextBox(runId, layout.size.width.toFloat(), ascent, layout.size.height - ascent),
        )
    }

    override fun textLayout(runId: MathHostTextRunId): TextLayoutResult? =
        synchronized(layouts) { layouts.getOrNull(runId.value) }
}
