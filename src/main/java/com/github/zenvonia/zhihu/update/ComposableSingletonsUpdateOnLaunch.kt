/*
 * Holds composable lambdas for an icon, a title, an explanation and two button labels. Each is
 * built once as a field of a singleton object, so every caller shares the same instance instead of
 * creating a new lambda.
 */
package com.github.zenvonia.zhihu.update

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

internal object ComposableSingletonsUpdateOnLaunch {
    /**
     * Takes no parameters and captures nothing, so it fits any slot that expects plain composable
     * content.
     */
    val boltIcon: @Composable () -> Unit = {
        Icon(AppIcons.Bolt, contentDescription = null)
    }
    val titleText: @Composable () -> Unit = {
        Text("\u5f00\u542f GitHub \u52a0\u901f\uff1f")
    }
    val explanationText: @Composable () -> Unit = {
        Text("\u68c0\u67e5\u548c\u4e0b\u8f7d\u66f4\u65b0\u9700\u8981\u8bbf\u95ee GitHub\uff0c\u56fd\u5185\u7f51\u7edc\u76f4\u8fde\u53ef\u80fd\u5f88\u6162\u751a\u81f3\u5931\u8d25\u3002\u5f00\u542f\u540e\u5c06\u901a\u8fc7\u7b2c\u4e09\u65b9\u52a0\u901f\u670d\u52a1 gh-proxy.com \u4e2d\u8f6c\u3002\u4e4b\u540e\u53ef\u968f\u65f6\u5728\u201c\u7cfb\u7edf\u4e0e\u66f4\u65b0\u201d\u4e2d\u66f4\u6539\u3002")
    }
    /**
     * Both button labels are RowScope extensions, so they fit row-content slots such as a
     * Material3 button's content parameter.
     */
    val enableButtonText: @Composable RowScope.() -> Unit = {
        Text("\u5f00\u542f\u52a0\u901f")
    }
    val declineButtonText: @Composable RowScope.() -> Unit = {
        Text("\u6682\u4e0d\u5f00\u542f")
    }
}
