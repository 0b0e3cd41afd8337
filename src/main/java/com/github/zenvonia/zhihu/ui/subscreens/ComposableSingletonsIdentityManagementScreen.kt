/*
 * Holds the identity management screen's fixed UI pieces (titles, icons, descriptions and dialog
 * button labels) as top-level composable lambdas. Each lambda is created once when the property is
 * initialized, so every caller passes the same instance instead of building a new lambda at each
 * call site. Button labels are typed with a RowScope receiver, and the other values are plain
 * slots.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.ui.components.SettingItem

// 身份管理页 ComposableSingletons 的变量接口。
val identityManagementTitle: @Composable () -> Unit = @Composable {
    Text("身份管理")
}

val backIcon: @Composable () -> Unit = @Composable {
    Icon(AppIcons.ArrowBack, "返回")
}

val loadFailedTitle: @Composable () -> Unit = @Composable {
    Text("加载失败")
}

val loadFailedIcon: @Composable () -> Unit = @Composable {
    Icon(AppIcons.Error, null)
}

val retryIcon: @Composable () -> Unit = @Composable {
    Icon(AppIcons.Refresh, "重试")
}

val noAccountTitle: @Composable () -> Unit = @Composable {
    Text("未找到可管理的账号")
}

val noAccountDescription: @Composable () -> Unit = @Composable {
    Text("请确认当前登录状态后重试")
}

val noAccountIcon: @Composable () -> Unit = @Composable {
    Icon(AppIcons.Error, null)
}

/**
 * Assembles the empty-state row from the three lambdas above. Each value is read when this lambda
 * runs, so the row always shows whatever those properties hold.
 */
val noAccountItem: @Composable () -> Unit = @Composable {
    SettingItem(
        title = noAccountTitle,
        description = noAccountDescription,
        endContent = noAccountIcon,
    )
}

val switchToAccountTitle: @Composable () -> Unit = @Composable {
    Text("切换到这个登录账号")
}

val switchToAccountIcon: @Composable () -> Unit = @Composable {
    Icon(AppIcons.SwitchAccount, null)
}

val removeAccountIcon: @Composable () -> Unit = @Composable {
    Icon(AppIcons.Delete, "移除登录账号")
}

val addPhoneAccountTitle: @Composable () -> Unit = @Composable {
    Text("添加其他手机号登录账号")
}

val addPhoneAccountIcon: @Composable () -> Unit = @Composable {
    Icon(AppIcons.Login, null)
}

val createAccountTitle: @Composable () -> Unit = @Composable {
    Text("创建新账号")
}

val createAccountIcon: @Composable () -> Unit = @Composable {
    Icon(AppIcons.Add, null)
}

val switchAccountDialogIcon: @Composable () -> Unit = @Composable {
    Icon(AppIcons.SwitchAccount, null)
}

val switchAccountDialogTitle: @Composable () -> Unit = @Composable {
    Text("切换账号")
}

/**
 * Because of the RowScope receiver, this label can only go into a slot that calls it inside a Row,
 * and not where a plain () -> Unit is expected.
 */
val switchAccountConfirmText: @Composable RowScope.() -> Unit = @Composable {
    Text("切换")
}

/**
 * Each dialog has its own cancel label with identical text, so changing one dialog's label leaves
 * the others as they are.
 */
val switchAccountCancelText: @Composable RowScope.() -> Unit = @Composable {
    Text("取消")
}

val newAccountRulesIcon: @Composable () -> Unit = @Composable {
    Icon(AppIcons.Info, null)
}

val newAccountRulesTitle: @Composable () -> Unit = @Composable {
    Text("新账号使用规则")
}

val createAccountConfirmText: @Composable RowScope.() -> Unit = @Composable {
    Text("同意并创建")
}

val createAccountCancelText: @Composable RowScope.() -> Unit = @Composable {
    Text("取消")
}

/**
 * This value is separate from switchAccountDialogIcon even though it shows the same icon, so the
 * two dialogs can diverge independently.
 */
val switchLoginAccountDialogIcon: @Composable () -> Unit = @Composable {
    Icon(AppIcons.SwitchAccount, null)
}

val switchLoginAccountDialogTitle: @Composable () -> Unit = @Composable {
    Text("切换登录账号")
}

val switchLoginAccountConfirmText: @Composable RowScope.() -> Unit = @Composable {
    Text("切换")
}

val switchLoginAccountCancelText: @Composable RowScope.() -> Unit = @Composable {
    Text("取消")
}

/**
 * The dialog icon differs from removeAccountIcon, which is the per-row delete button.
 */
val removeAccountDialogIcon: @Composable () -> Unit = @Composable {
    Icon(AppIcons.PersonRemove, null)
}

val removeAccountDialogTitle: @Composable () -> Unit = @Composable {
    Text("移除登录账号")
}

val removeAccountConfirmText: @Composable RowScope.() -> Unit = @Composable {
    Text("移除")
}

val removeAccountCancelText: @Composable RowScope.() -> Unit = @Composable {
    Text("取消")
}
