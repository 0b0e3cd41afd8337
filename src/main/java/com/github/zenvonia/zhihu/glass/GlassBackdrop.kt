// Stand-in: the glass backdrop, with no glass effect; floating bars take their plain-surface path.
package com.github.zenvonia.zhihu.glass

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * What floating bars draw behind themselves: the colour of the content they float over.
 */
class GlassBackdrop(val color: Color)

@Composable
fun rememberGlassBackdrop(color: Color): GlassBackdrop = remember(color) { GlassBackdrop(color) }

/**
 * This build draws no glass effect, so callers take their plain-surface path.
 */
fun isLiquidGlassSupported(): Boolean = false

/**
 * Marks the content a backdrop samples; without a glass effect it changes nothing.
 */
@Suppress("UNUSED_PARAMETER")
fun Modifier.glassBackdropSource(backdrop: GlassBackdrop?): Modifier = this
