/*
 * Holds a parsed document with its render and layout results, and derives its pixel dimensions
 * once at construction.
 */
package com.hrm.latex.renderer

import com.hrm.latex.parser.model.LatexNode
import com.hrm.latex.renderer.layout.LatexRenderResult
import com.hrm.latex.renderer.layout.LayoutMap
import com.hrm.latex.renderer.measure.LatexDimensions

/**
 * 预处理后的 LaTeX 渲染结果。
 *
 * 包含解析树、布局结果和尺寸信息。
 */
public class PreparedLatex(
    public val document: LatexNode.Document,
    public val renderResult: LatexRenderResult,
    public val layoutMap: LayoutMap?,
) {
    /**
     * baselinePx adds verticalPadding to the layout baseline (20 plus padding 4 gives 24); the
     * content fields keep the raw layout values.
     */
    public val dimensions: LatexDimensions = LatexDimensions(
        widthPx = renderResult.canvasWidth,
        heightPx = renderResult.canvasHeight,
        baselinePx = renderResult.layout.baseline + renderResult.verticalPadding,
        contentWidthPx = renderResult.layout.width,
        contentHeightPx = renderResult.layout.height,
        contentBaselinePx = renderResult.layout.baseline,
    )
}
