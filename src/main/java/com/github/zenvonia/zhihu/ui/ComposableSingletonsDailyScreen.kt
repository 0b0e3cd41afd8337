/*
 * Holds the daily screen's fixed composable lambdas as fields of one object, so each lambda is
 * built once when the object initializes and every caller reuses that same instance. They cover a
 * title, a loading row, two button labels and an icon.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.ui.components.AppLoadingIndicator

internal object ComposableSingletonsDailyScreen {

    @JvmField
    val titleText: @Composable () -> Unit = {
        Text("\u77E5\u4E4E\u65E5\u62A5", modifier = Modifier.testTag("daily_screen_title"), style = MaterialTheme.typography.titleLargeEmphasized)
    }

    @JvmField
    val loadingItem: @Composable LazyItemScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
            AppLoadingIndicator(modifier = Modifier.size(24.dp))
        }
    }

    @JvmField
    val confirmText: @Composable RowScope.() -> Unit = {
        Text("\u786E\u8BA4")
    }

    @JvmField
    val cancelText: @Composable RowScope.() -> Unit = {
        Text("\u53D6\u6D88")
    }

    @JvmField
    val pickDateIcon: @Composable () -> Unit = {
        Icon(AppIcons.DateRange, contentDescription = "\u9009\u62E9\u65E5\u671F")
    }
}
