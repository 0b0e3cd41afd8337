package com.hrm.latex.renderer

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.hrm.latex.renderer.model.LatexConfig

/**
 * 带动画的 LaTeX 公式显示组件
 *
 * 当 [latex] 字符串发生变化时，会根据 [animationConfig] 中配置的过渡动画
 * 自动播放公式之间的切换效果。适用于数学问答、公式推理、动态教学等场景。
 *
 * ## 典型用法
 * ```
 * val formulas = listOf("x^2", "\\sin(x)", "e^{ix} = \\cos x + i\\sin x")
 * var index by remember { mutableIntStateOf(0) }
 *
 * // 每 2 秒切换一个公式
 * LaunchedEffect(Unit) {
 *     while (true) {
 *         delay(2000)
 *         index = (index + 1) % formulas.size
 *     }
 * }
 *
 * AnimatedLatex(
 *     latex = formulas[index],
 *     animationConfig = LatexAnimationConfig(
 *         transition = LatexTransition.FADE_SLIDE,
 *         durationMillis = 500
 *     )
 * )
 * ```
 *
 * @param latex LaTeX 公式字符串，发生变化时自动触发过渡动画
 * @param modifier Compose Modifier
 * @param config 渲染配置
 * @param animationConfig 动画配置，控制过渡效果和时长
 * @param isDarkTheme 是否为深色主题
 */
@Composable
fun AnimatedLatex(
    latex: String,
    modifier: Modifier = Modifier,
    config: LatexConfig = LatexConfig(),
    animationConfig: LatexAnimationConfig = LatexAnimationConfig(),
    isDarkTheme: Boolean = isSystemInDarkTheme()
) {
    // Old and new content are composed together during the transition, so the body must render
    // currentLatex rather than latex. A change only counts when the new string is unequal to the
    // old one.
    AnimatedContent(
        targetState = latex,
        modifier = modifier,
        transitionSpec = {
            buildTransition(animationConfig)
        },
        label = "AnimatedLatex"
    ) { currentLatex ->
        Latex(
            latex = currentLatex,
            config = config,
            isDarkTheme = isDarkTheme
        )
    }
}

/**
 * 构建 AnimatedContent 的过渡 spec
 */
private fun buildTransition(animationConfig: LatexAnimationConfig): ContentTransform {
    // Enter and exit share one duration so both halves finish together.
    val duration = animationConfig.durationMillis
    return when (animationConfig.transition) {
        LatexTransition.CROSSFADE -> {
            fadeIn(tween(duration)) togetherWith fadeOut(tween(duration))
        }

        LatexTransition.SLIDE_UP -> {
            // New content starts one full height below and old content leaves one full height
            // above, so everything moves upward.
            slideInVertically(tween(duration)) { height -> height } togetherWith
                slideOutVertically(tween(duration)) { height -> -height }
        }

        // This mirrors SLIDE_UP: content enters from above and leaves below.
        LatexTransition.SLIDE_DOWN -> {
            slideInVertically(tween(duration)) { height -> -height } togetherWith
                slideOutVertically(tween(duration)) { height -> height }
        }

        // Only a third of the height is travelled, mixed with a fade. Integer division: for a
        // height of 90 px, content enters 30 px below and leaves 30 px above.
        LatexTransition.FADE_SLIDE -> {
            (fadeIn(tween(duration)) + slideInVertically(tween(duration)) { height -> height / 3 }) togetherWith
                (fadeOut(tween(duration)) + slideOutVertically(tween(duration)) { height -> -height / 3 })
        }
    }
}
