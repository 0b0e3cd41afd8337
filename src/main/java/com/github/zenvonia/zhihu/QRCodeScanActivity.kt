/*
 * Shows the Compose QR scan screen and hands a scanned login link back to the calling activity.
 * Closing just finishes; a scan result is returned with RESULT_OK under the extra key only if it
 * starts with the login prefix, and the activity finishes either way.
 */
package com.github.zenvonia.zhihu

import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.github.zenvonia.zhihu.theme.ZhihuTheme

class QRCodeScanActivity : ComponentActivity() {
    companion object {
        const val LOGIN_PREFIX = "https://www.zhihu.com/account/scan/login/"

        const val EXTRA_SCAN_RESULT = "scan_result"
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // These window flags exist from API 29; disabling them keeps the edge-to-edge bars free of
        // a contrast scrim.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isStatusBarContrastEnforced = false
            window.isNavigationBarContrastEnforced = false
        }
        setContent {
            ZhihuTheme {
                QRCodeScanScreen(
                    onClose = {
                        finish()
                    },
                    onResult = { result: String ->
                        if (result.startsWith(LOGIN_PREFIX)) {
                            // 设置结果并返回给调用者
                            val resultIntent =
                                android.content.Intent().apply {
                                    putExtra(EXTRA_SCAN_RESULT, result)
                                }
                            // Non-matching text skips this, leaving the default canceled result.
                            setResult(RESULT_OK, resultIntent)
                        }
                        finish()
                    },
                )
            }
        }
    }
}
