package com.github.zenvonia.zhihu.markdown

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import coil3.compose.LocalPlatformContext
import coil3.request.ImageRequest
import com.hrm.latex.renderer.font.MathFont

/**
 * The coil model that loads [url] for an image in rich text.
 */
@Composable
fun rememberMarkdownImageModel(url: String): ImageRequest {
    val context = LocalPlatformContext.current
    return remember(context, url) {
        ImageRequest.Builder(context)
            .data(url)
            .build()
    }
}

/**
 * The font formulas are drawn with; null keeps the theme's default, as the app bundles no math
 * font.
 */
@Composable
fun rememberMarkdownMathFont(): MathFont? = null
