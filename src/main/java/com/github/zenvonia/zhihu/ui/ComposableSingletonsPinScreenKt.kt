package com.github.zenvonia.zhihu.ui

import androidx.compose.runtime.Composable

import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * 用于保存由 compose 编译器生成的可组合项的单例
 */
object `ComposableSingletons$PinScreenKt` {
/**
 * Set in the init block below, which runs before any member of the object is reachable, so the
 * getters never read an unset value.
 */
private lateinit var `lambda-1534864080`: @Composable () -> Unit

private lateinit var `lambda--424492474`: @Composable () -> Unit

fun `getLambda$_1534864080$Zhihu_Hyperion_shared`(): @Composable () -> Unit {
    return `lambda-1534864080`
}

fun `getLambda$_424492474$Zhihu_Hyperion_shared`(): @Composable () -> Unit {
    return `lambda--424492474`
}

init {
    `lambda-1534864080` = {
        Icon(
            imageVector = AppIcons.ArrowBack,
            contentDescription = "返回",
        )
    }
    `lambda--424492474` = {
        Icon(
            imageVector = AppIcons.Share,
            contentDescription = "分享",
        )
    }
}
}
