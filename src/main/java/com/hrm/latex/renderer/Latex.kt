/*
 * Turns a LaTeX string into a drawn formula in Compose: it parses and measures the input off the
 * main thread, keeps the prepared result, and paints it on a Canvas. Latex builds a render key
 * from the input, the config with its resolved font, the density and the theme. Without click
 * handlers it reads and fills the shared LocalLatexRenderCache under that key. Otherwise, or when
 * the cache has no entry, a LaunchedEffect parses and measures the input and stores the result in
 * local state. LatexAutoWrap feeds Latex a line-breaking width. LatexDocument sizes the canvas,
 * routes taps through the layout map to the callbacks, and draws.
 */
package com.hrm.latex.renderer

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.rememberTextMeasurer
import com.hrm.latex.base.log.HLog
import com.hrm.latex.parser.IncrementalLatexParser
import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.parser.visitor.AccessibilityVisitor
import com.hrm.latex.renderer.font.MathFontProviderFactory
import com.hrm.latex.renderer.font.rememberResolvedMathFont
import com.hrm.latex.renderer.layout.LatexRenderer
import com.hrm.latex.renderer.layout.LayoutCache
import com.hrm.latex.renderer.layout.LayoutMap
import com.hrm.latex.renderer.model.LatexConfig
import com.hrm.latex.renderer.model.LineBreakingConfig
import com.hrm.latex.renderer.model.defaultLatexFontFamilies
import com.hrm.latex.renderer.model.resolveThemeColors
import com.hrm.latex.renderer.model.toContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import java.util.concurrent.CancellationException

private const val TAG = "Latex"

// 公式解析与排版在单线程调度器上串行执行
private val LatexPreparationDispatcher: CoroutineDispatcher = Dispatchers.Default.limitedParallelism(1)

@Composable
public fun Latex(
    latex: String,
    modifier: Modifier = Modifier,
    config: LatexConfig = LatexConfig(),
    isDarkTheme: Boolean = isSystemInDarkTheme(),
) {
    val themeColors = resolveThemeColors(config, isDarkTheme)
    val density = LocalDensity.current
    val textMeasurer = rememberTextMeasurer()
    val latexRenderCache = LocalLatexRenderCache.current
    val logicalMathFont = config.mathFont
    val resolvedMathFont = rememberResolvedMathFont(logicalMathFont)
    // While the resolved font has no families, the default families are used, so measuring never
    // waits on font loading.
    val fontFamilies = resolvedMathFont.fontFamiliesOrNull() ?: defaultLatexFontFamilies()
    // Copying the resolved font into the config makes the render key and the drawing context
    // change when the real font changes.
    val effectiveConfig = remember(config, resolvedMathFont) {
        config.copy(mathFont = resolvedMathFont)
    }
    val parser = remember { IncrementalLatexParser() }
    // The lazily created font provider and the layout cache are rebuilt when the font or the cache
    // flag changes. This keeps a provider built for old font families from being reused.
    val resources = remember(resolvedMathFont, fontFamilies, effectiveConfig.enableLayoutCache) {
        LatexPreparationResources(
            layoutCache = if (effectiveConfig.enableLayoutCache) LayoutCache() else null,
        )
    }
    // Click handling needs a LayoutMap, and results in the shared cache are built without one.
    // Interactive instances therefore neither read from nor write to the shared cache.
    val hasInteractions = config.onNodeClick != null || config.onHyperlinkClick != null
    val renderKey = remember(
        latex,
        effectiveConfig,
        density.density,
        density.fontScale,
        isDarkTheme,
    ) {
        latexRenderKey(
            latex = latex,
            config = effectiveConfig,
            density = density,
            isDarkTheme = isDarkTheme,
        )
    }
    val initialPreparedLatex = if (hasInteractions) {
        null
    } else {
        latexRenderCache?.observePrepared(renderKey)?.value
    }
    // The state is reset whenever the key or the interaction mode changes, so a result prepared
    // for old input is never shown for new input.
    var cacheValue: PreparedLatex? by remember(renderKey, hasInteractions) {
        mutableStateOf(initialPreparedLatex)
    }
    // Falling back to the cache value lets an entry that reaches the shared cache after this state
    // was created be used, even though the local state is still null.
    val cacheEntry = cacheValue ?: initialPreparedLatex
    // The key stays pinned while this composition shows it. It is unpinned when the key, the cache
    // or the interaction mode changes, or when the composable leaves.
    DisposableEffect(latexRenderCache, renderKey, hasInteractions) {
        if (latexRenderCache != null && !hasInteractions) {
            latexRenderCache.pin(renderKey)
        }
        onDispose {
            if (latexRenderCache != null && !hasInteractions) {
                latexRenderCache.unpin(renderKey)
            }
        }
    }

    LaunchedEffect(
        renderKey,
        effectiveConfig,
        fontFamilies,
        textMeasurer,
        hasInteractions,
        cacheEntry,
    ) {
        // Blank input leaves the entry null, so the document keeps zero width and the placeholder
        // height.
        if (cacheEntry != null || latex.isBlank()) return@LaunchedEffect

        val prepared = withContext(LatexPreparationDispatcher) {
            try {
                val previousInput = parser.currentInput
                // Growing input is parsed incrementally: with "a+b" parsed before, "a+b+c" appends
                // only "+c". Any other change clears the parser and parses everything again. An
                // empty previous input matches any string, so the whole text is appended.
                if (latex.startsWith(previousInput)) {
                    parser.append(latex.substring(previousInput.length))
                } else {
                    parser.clear()
                    parser.append(latex)
                }
                val document = parser.currentDocument
                // Checking for cancellation after parsing, then yielding, lets a superseded run
                // stop before the costlier measuring step.
                ensureActive()
                yield()
                // The provider is created on first use and kept in resources for later runs with
                // the same fonts.
                val mathFontProvider = resources.provider ?: MathFontProviderFactory.create(
                    fontFamilies,
                ).also { resources.provider = it }
                val context = effectiveConfig.toContext(
                    isDarkTheme,
                    fontFamilies,
                    mathFontProvider,
                )
                // A layout map is only built when taps must be resolved to nodes.
                val layoutMap = if (hasInteractions) LayoutMap() else null
                val renderResult = LatexRenderer.measure(
                    nodes = document.children,
                    context = context,
                    textMeasurer = textMeasurer,
                    density = density,
                    highlightRanges = effectiveConfig.highlight.ranges,
                    layoutMap = layoutMap,
                    layoutCache = resources.layoutCache,
                )
                // A run cancelled during measuring produces no result.
                ensureActive()
                PreparedLatex(
                    document = document,
                    renderResult = renderResult,
                    layoutMap = layoutMap,
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine really stops. Any other failure is
                // logged and yields null, which leaves the placeholder in place.
                throw e
            } catch (t: Exception) {
                HLog.e(TAG, "公式准备失败", t)
                null
            }
        } ?: return@LaunchedEffect
        // This second check covers cancellation that happens while switching back from the
        // preparation dispatcher.
        ensureActive()
        if (!hasInteractions) latexRenderCache?.put(renderKey, prepared)
        // Setting the state changes cacheEntry, which is a key of this effect. The effect restarts
        // and exits at once on its first check.
        cacheValue = prepared
    }

    val parsedDocument = cacheEntry?.document ?: LatexNode.Document(emptyList())
    // The description is recomputed only when the parsed document changes. Before preparation it
    // describes an empty document.
    val accessibilityDescription = if (config.accessibilityEnabled) {
        remember(parsedDocument) { AccessibilityVisitor.describe(parsedDocument) }
    } else {
        null
    }
    // The placeholder is 1.4 times the font size in pixels. For example, 20sp at density 2 and
    // font scale 1 gives 40px, so the placeholder is 56px tall.
    val placeholderHeightPx = with(density) { effectiveConfig.fontSize.toPx() } * 1.4f
    LatexDocument(
        modifier = modifier,
        prepared = cacheEntry,
        placeholderHeightPx = placeholderHeightPx,
        backgroundColor = themeColors.backgroundColor,
        contentDescription = accessibilityDescription,
        onNodeClick = config.onNodeClick,
        onHyperlinkClick = config.onHyperlinkClick,
        latex = latex,
    )
}

/**
 * 自动换行版本的 Latex 组件。
 *
 * 根据可用宽度自动断行。
 *
 * @param latex LaTeX 输入字符串
 * @param modifier 应用于根容器的修饰符
 * @param config 渲染配置
 * @param isDarkTheme 是否使用暗色主题
 */
@Composable
public fun LatexAutoWrap(
    latex: String,
    modifier: Modifier = Modifier,
    config: LatexConfig = LatexConfig(),
    isDarkTheme: Boolean = isSystemInDarkTheme(),
) {
    val density = LocalDensity.current
    BoxWithConstraints(modifier = modifier) {
        val availableWidthPx = with(density) { maxWidth.toPx() }
        // Each change in available width produces a new config and so a new render key, which
        // triggers a fresh preparation.
        val wrapConfig = config.copy(
            lineBreaking = LineBreakingConfig(
                enabled = true,
                maxWidth = availableWidthPx,
            ),
        )
        // The caller's modifier is already applied to the box, so the inner Latex gets an empty
        // one.
        Latex(
            latex = latex,
            modifier = Modifier,
            config = wrapConfig,
            isDarkTheme = isDarkTheme,
        )
    }
}

/**
 * 内部渲染函数，将已排版的结果绘制到 Canvas 上，并处理点击交互。
 */
@Composable
private fun LatexDocument(
    modifier: Modifier = Modifier,
    prepared: PreparedLatex?,
    placeholderHeightPx: Float,
    backgroundColor: Color = Color.Transparent,
    contentDescription: String? = null,
    onNodeClick: ((Int, Int, String) -> Unit)? = null,
    onHyperlinkClick: ((String) -> Unit)? = null,
    latex: String = "",
) {
    val density = LocalDensity.current
    val currentRenderResult = prepared?.renderResult
    val currentLayoutMap = prepared?.layoutMap

    // Before a result exists, the canvas is zero wide and as tall as the placeholder.
    val canvasWidthDp = with(density) { (currentRenderResult?.canvasWidth ?: 0f).toDp() }
    val canvasHeightDp = with(density) {
        (currentRenderResult?.canvasHeight ?: placeholderHeightPx).toDp()
    }

    val baseModifier = if (contentDescription != null) {
        modifier
            .semantics { this.contentDescription = contentDescription }
            .size(canvasWidthDp, canvasHeightDp)
    } else {
        modifier.size(canvasWidthDp, canvasHeightDp)
    }

    // Taps are handled only when a callback exists and a prepared result with a layout map is
    // available. Interactive instances always build that map.
    val pointerModifier = if ((onNodeClick != null || onHyperlinkClick != null) && currentLayoutMap != null && currentRenderResult != null) {
        baseModifier.pointerInput(currentLayoutMap, latex, onHyperlinkClick, onNodeClick) {
            detectTapGestures { offset ->
                val logicalX = offset.x - currentRenderResult.horizontalPadding
                val logicalY = offset.y - currentRenderResult.verticalPadding
                val entry = currentLayoutMap.hitTest(logicalX, logicalY)
                if (entry != null) {
                    // A hyperlink node fires both callbacks when both are set. The node callback
                    // also needs the node to carry a source range.
                    if (onHyperlinkClick != null && entry.node is LatexNode.Hyperlink) {
                        onHyperlinkClick.invoke(entry.node.url)
                    }
                    if (onNodeClick != null) {
                        val range = entry.node.sourceRange
                        if (range != null) {
                            onNodeClick.invoke(range.start, range.end, latex)
                        }
                    }
                }
            }
        }
    } else {
        baseModifier
    }

    Canvas(modifier = pointerModifier) {
        // Nothing is drawn until a result is prepared, but the canvas still takes up the
        // placeholder size.
        currentRenderResult?.let { result ->
            LatexRenderer.draw(
                drawScope = this,
                renderResult = result,
                backgroundColor = backgroundColor,
            )
        }
    }
}
