/*
 * Holds the fixed composable slots for the open-source licenses screen: a back-arrow icon, the
 * title text and one leading icon per library row. Each lambda is a property of a singleton
 * object, so it is created once when the object is first used and the same instance is passed
 * wherever the screen needs that slot.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsOpenSourceLicensesScreen {
    /**
     * This is the only icon here with a content description, so accessibility services announce
     * it; every other icon below passes null and is treated as decorative.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = AppIcons.ArrowBack,
            contentDescription = "返回"
        )
    }

    @Suppress("ktlint:standard:property-naming")
    internal val titleText: @Composable () -> Unit = { Text("开源许可") }

    /**
     * The coil, koin, ktor, kotlin and androidx icons all draw the same DataObject vector; they
     * are kept as separate properties, so one row's icon can change without touching the others.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val coilLicenseIcon: @Composable () -> Unit = { Icon(imageVector = AppIcons.DataObject, contentDescription = null) }

    @Suppress("ktlint:standard:property-naming")
    internal val koinLicenseIcon: @Composable () -> Unit = { Icon(imageVector = AppIcons.DataObject, contentDescription = null) }

    @Suppress("ktlint:standard:property-naming")
    internal val ktorLicenseIcon: @Composable () -> Unit = { Icon(imageVector = AppIcons.DataObject, contentDescription = null) }

    @Suppress("ktlint:standard:property-naming")
    internal val kotlinLicenseIcon: @Composable () -> Unit = { Icon(imageVector = AppIcons.DataObject, contentDescription = null) }

    @Suppress("ktlint:standard:property-naming")
    internal val androidxLicenseIcon: @Composable () -> Unit = { Icon(imageVector = AppIcons.DataObject, contentDescription = null) }

    /**
     * Unlike the library rows, this slot draws the Memory vector.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val memoryIcon: @Composable () -> Unit = { Icon(imageVector = AppIcons.Memory, contentDescription = null) }
}
