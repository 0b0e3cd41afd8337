/*
 * Holds composable lambdas built once as object fields, so the video player controls can reuse the
 * same instances instead of creating new ones on each recomposition. The speed badge passes the
 * speed label in as its Surface content, so the label must keep its no-argument, no-receiver
 * lambda type.
 */
package com.github.zenvonia.zhihu.video

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

// Shared composable content used by the in-app video player controls.
internal object ComposableSingletonsInAppVideoPlayer {
    // "2x" label shown while fast-forwarding.
    internal val speedLabel: @Composable () -> Unit = {
        Text(
            "2x",
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 6.dp),
            color = Color.White.copy(alpha = 0.85f),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }

    // Translucent rounded badge wrapping the speed label.
    internal val speedBadge: @Composable AnimatedVisibilityScope.() -> Unit = {
        Surface(
            shape = RoundedCornerShape(8.dp),
            color = Color.Black.copy(alpha = 0.35f),
            content = speedLabel,
        )
    }

    /**
     * White 20dp camera icon. All four icon values pass their arguments to the app's own Icon
     * function by position, so reordering them changes which parameter gets which value.
     */
    internal val screenshotIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.PhotoCamera,
            "\u622a\u56fe",
            Modifier.size(20.dp),
            Color.White,
        )
    }

    /**
     * Shows the LockOpen image, matching the other white 20dp icons in size and colour.
     */
    internal val lockOpenIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.LockOpen,
            "\u9501\u5b9a",
            Modifier.size(20.dp),
            Color.White,
        )
    }

    /**
     * Download icon with the same size and tint as the screenshot icon.
     */
    internal val downloadIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.Download,
            "\u4e0b\u8f7d",
            Modifier.size(20.dp),
            Color.White,
        )
    }

    /**
     * Unlike the other icons, this one is centred inside a Box and drawn with the Lock image in
     * green rather than white.
     */
    internal val unlockBox: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // Color(0xFF4CAF50) is read as ARGB, so the FF alpha byte makes the green fully
            // opaque.
            Icon(
                AppIcons.Lock,
                "\u89e3\u9501",
                Modifier.size(20.dp),
                Color(0xFF4CAF50),
            )
        }
    }
}
