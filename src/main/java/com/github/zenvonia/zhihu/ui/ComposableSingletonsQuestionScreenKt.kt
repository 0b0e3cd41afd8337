package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * 用于保存由 compose 编译器生成的可组合项的单例
 */
object `ComposableSingletons$QuestionScreenKt` {
/**
 * All six fields are assigned in init before any getter is reachable, and each getter returns the
 * same instance on every call.
 */
private lateinit var `lambda-593249142`: @Composable () -> Unit

private lateinit var `lambda-18559171`: @Composable () -> Unit

private lateinit var lambda1863704116: @Composable () -> Unit

private lateinit var lambda98429349: @Composable () -> Unit

private lateinit var `lambda-871140594`: @Composable () -> Unit

/**
 * Unlike the other fields, this one has a RowScope receiver, so it can only be invoked from a
 * Row-based content slot.
 */
private lateinit var lambda1278637150: @Composable RowScope.() -> Unit

fun `getLambda$_593249142$Zhihu_Hyperion_shared`(): @Composable () -> Unit {
    return `lambda-593249142`
}

fun `getLambda$_18559171$Zhihu_Hyperion_shared`(): @Composable () -> Unit {
    return `lambda-18559171`
}

fun `getLambda$1863704116$Zhihu_Hyperion_shared`(): @Composable () -> Unit {
    return lambda1863704116
}

fun `getLambda$98429349$Zhihu_Hyperion_shared`(): @Composable () -> Unit {
    return lambda98429349
}

fun `getLambda$_871140594$Zhihu_Hyperion_shared`(): @Composable () -> Unit {
    return `lambda-871140594`
}

fun `getLambda$1278637150$Zhihu_Hyperion_shared`(): @Composable RowScope.() -> Unit {
    return lambda1278637150
}

init {
    `lambda-593249142` = {
        Icon(
            AppIcons.ArrowBack,
            "返回",
        )
    }
    `lambda-18559171` = {
        Icon(
            AppIcons.History,
            "日志",
        )
    }
    lambda1863704116 = {
        Icon(
            AppIcons.Share,
            "分享",
        )
    }
    lambda98429349 = {
        Text(
            "\u9ED8\u8BA4",
        )
    }
    `lambda-871140594` = {
        Text(
            "\u6700\u65B0",
        )
    }
    // The icon, an 8 dp horizontal gap, then the label, placed in row order by the enclosing row.
    lambda1278637150 = {
        Icon(
            AppIcons.Edit,
            "写回答",
        )
        Spacer(
            modifier = Modifier.width(8.dp),
        )
        Text(
            "\u5199\u56DE\u7B54",
        )
    }
}
}
