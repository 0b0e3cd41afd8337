package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.github.zenvonia.zhihu.icons.AppIcon
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.Account
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.NavDestination

/** One entry of the account tab's settings list; [tag] names its test tag "account_settings_<tag>". */
internal class AccountSettingsLink(
    val title: String,
    val icon: AppIcon,
    val destination: NavDestination,
    val tag: String,
)

/** The settings screens the account tab leads to, in list order. */
internal val accountSettingsLinks: List<AccountSettingsLink> = listOf(
    AccountSettingsLink("搜索设置项", AppIcons.Search, Account.SettingsSearch, "search"),
    AccountSettingsLink("外观", AppIcons.Palette, Account.AppearanceSettings(), "appearance"),
    AccountSettingsLink("阅读设置", AppIcons.AutoStories, Account.ReadingSettings, "reading"),
    AccountSettingsLink("系统与更新", AppIcons.Settings, Account.SystemAndUpdateSettings(), "system_update"),
    AccountSettingsLink("WebDAV 同步", AppIcons.CloudSync, Account.WebDavSync, "webdav"),
    AccountSettingsLink("开源许可", AppIcons.License, Account.OpenSourceLicenses, "licenses"),
    AccountSettingsLink("开发者选项", AppIcons.DeveloperMode, Account.DeveloperSettings, "developer"),
)

/** The account tab's settings list: each entry opens its screen. */
@Composable
fun AccountSettingsLinks() {
    val navigator = LocalNavigator.current
    Text("设置", style = MaterialTheme.typography.titleMedium)
    accountSettingsLinks.forEach { link ->
        ListItem(
            headlineContent = { Text(link.title) },
            leadingContent = { Icon(link.icon, contentDescription = null) },
            trailingContent = { Icon(AppIcons.KeyboardArrowRight, contentDescription = null) },
            modifier = Modifier.fillMaxWidth()
                .clickable { navigator.onNavigate(link.destination) }
                .testTag("account_settings_" + link.tag),
        )
    }
}
