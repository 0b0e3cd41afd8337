/*
 * Holds the fixed texts and icons of the QR scan screen as composable lambdas, each built once
 * when the object is initialized, so the screen passes the same instances on every recomposition.
 */
package com.github.zenvonia.zhihu

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * Shared composable contents used by the QR code scan screen.
 */
object ComposableSingletonsQRCodeScanActivity {
    internal val titleText: @Composable () -> Unit = {
        Text("扫码登录")
    }
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.ArrowBack,
            "返回"
        )
    }
    /**
     * The icon has no content description because the button text next to it already names the
     * action.
     */
    internal val scanIcon: @Composable () -> Unit = {
        Icon(
            AppIcons.QrCodeScanner,
            null
        )
    }
    internal val resultTitleText: @Composable () -> Unit = {
        Text("扫描结果")
    }
    /**
     * The RowScope receiver matches the content slot type of Material3 buttons.
     */
    internal val copyButtonText: @Composable RowScope.() -> Unit = {
        Text("复制")
    }
    internal val confirmButtonText: @Composable RowScope.() -> Unit = {
        Text("确定")
    }
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text("取消")
    }
}
