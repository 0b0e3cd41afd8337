package com.hrm.latex.renderer

/** How [AnimatedLatex] moves from one formula to the next. */
enum class LatexTransition {
    CROSSFADE,
    SLIDE_UP,
    SLIDE_DOWN,
    FADE_SLIDE,
}

data class LatexAnimationConfig(
    val transition: LatexTransition = LatexTransition.CROSSFADE,
    val durationMillis: Int = 300,
)

/** The canvas of a formula in [LatexEditorCanvas], in pixels. */
data class EditorRenderInfo(
    val canvasWidth: Float,
    val canvasHeight: Float,
    val horizontalPadding: Float,
    val verticalPadding: Float,
)
