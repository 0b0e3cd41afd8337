/*
 * Draws an icon centered on a filled Material expressive polygon. The enum picks the polygon,
 * which becomes the background shape. The icon is half the container size and is tinted with the
 * content color that matches the container.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.MaterialShapes
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.contentColorFor
import androidx.compose.material3.toShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.icons.AppIcon
import com.github.zenvonia.zhihu.icons.Icon

/**
 * The opt-in is needed because MaterialShapes and toShape belong to the experimental expressive
 * API.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun ShapedIcon(
    icon: AppIcon,
    modifier: Modifier = Modifier,
    size: Dp = 72.dp,
    shape: IconShape = IconShape.Cookie,
    containerColor: Color = MaterialTheme.colorScheme.secondaryContainer,
) {
    // This when is exhaustive, so any new IconShape value needs a branch here before the code
    // compiles.
    val polygon = when (shape) {
        IconShape.Cookie -> MaterialShapes.Cookie9Sided
        IconShape.Sunny -> MaterialShapes.Sunny
        IconShape.Clover -> MaterialShapes.Clover4Leaf
        IconShape.Flower -> MaterialShapes.Flower
    }
    Box(
        modifier = modifier
            .size(size)
            .background(color = containerColor, shape = polygon.toShape()),
        contentAlignment = Alignment.Center,
    ) {
        // A null description marks the icon as decorative. With the default 72dp container it is
        // drawn at 36dp.
        Icon(
            icon,
            null,
            Modifier.size(size / 2f),
            contentColorFor(containerColor)
        )
    }
}
