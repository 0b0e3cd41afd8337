/*
 * Builds the open-source licence screen from a fixed list of library entries, followed by the NLP
 * model entry whenever rememberShowFullVariantLicenses returns true, which it always does here.
 * OpenSourceLicensesScreen reads the navigator from the composition, joins the two lists and draws
 * a top bar whose back button calls onNavigateBack. It then shows one list item per entry in a
 * scrolling column. The title, back icon and every entry icon come from
 * ComposableSingletonsOpenSourceLicensesScreen.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.github.zenvonia.zhihu.navigation.LocalNavigator

/**
 * Returns true with no condition, so the full-variant entries are always appended to the list.
 */
@Composable
fun rememberShowFullVariantLicenses(): Boolean = true

/** One entry of the licence list: what it covers, its licence and its icon. */
private class LicenseEntry(
    val name: String,
    val license: String,
    val icon: @Composable () -> Unit,
)

/**
 * The list order is the display order on screen.
 */
private val libraryLicenses = listOf(
    LicenseEntry("Jetpack Compose, AndroidX (Room, Navigation, Lifecycle, Media3)", "Apache License 2.0", ComposableSingletonsOpenSourceLicensesScreen.androidxLicenseIcon),
    LicenseEntry("Kotlin, kotlinx.coroutines, kotlinx.serialization, kotlinx-datetime", "Apache License 2.0", ComposableSingletonsOpenSourceLicensesScreen.kotlinLicenseIcon),
    LicenseEntry("Ktor, OkHttp", "Apache License 2.0", ComposableSingletonsOpenSourceLicensesScreen.ktorLicenseIcon),
    LicenseEntry("Koin", "Apache License 2.0", ComposableSingletonsOpenSourceLicensesScreen.koinLicenseIcon),
    LicenseEntry("Coil, Ksoup, MaterialKolor", "Apache License 2.0", ComposableSingletonsOpenSourceLicensesScreen.coilLicenseIcon),
)

/** Shown only where the full variant's on-device NLP model ships. */
private val fullVariantLicenses = listOf(
    LicenseEntry("NLP 语义屏蔽模型", "Apache License 2.0", ComposableSingletonsOpenSourceLicensesScreen.memoryIcon),
)

/**
 * The open-source licences of the libraries the app is built with.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OpenSourceLicensesScreen() {
    val navigator = LocalNavigator.current
    /**
     * Library entries come first and the NLP model entry last. For example, five library entries
     * plus one model entry give six rows.
     */
    val entries = libraryLicenses + if (rememberShowFullVariantLicenses()) fullVariantLicenses else emptyList()
    Column(Modifier.fillMaxSize().testTag("open_source_licenses")) {
        TopAppBar(
            title = ComposableSingletonsOpenSourceLicensesScreen.titleText,
            navigationIcon = {
                IconButton(onClick = { navigator.onNavigateBack() }, content = ComposableSingletonsOpenSourceLicensesScreen.backIcon)
            },
        )
        // All entries are composed at once, not lazily, and the column scrolls when the rows are
        // taller than the space below the top bar.
        Column(Modifier.verticalScroll(rememberScrollState())) {
            // Each entry becomes one row, with its name as the headline, its licence below it and
            // its icon on the leading side.
            entries.forEach { entry ->
                ListItem(
                    headlineContent = { Text(entry.name) },
                    supportingContent = { Text(entry.license) },
                    leadingContent = entry.icon,
                )
            }
        }
    }
}
