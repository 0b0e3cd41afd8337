package com.github.zenvonia.zhihu.icons

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * An app icon backed by a vector drawable resource; the values are in [AppIcons].
 */
@Immutable
class AppIcon(val drawable: DrawableResource)

/**
 * Draws [imageVector] with the material3 icon defaults: 24dp, tinted with the current content color.
 */
@Composable
fun Icon(
    imageVector: AppIcon,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    androidx.compose.material3.Icon(
        painter = painterResource(imageVector.drawable),
        contentDescription = contentDescription,
        modifier = modifier,
        tint = tint,
    )
}
