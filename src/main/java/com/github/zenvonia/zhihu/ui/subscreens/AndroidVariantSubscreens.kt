package com.github.zenvonia.zhihu.ui.subscreens

import androidx.compose.runtime.Composable

/**
 * This variant always returns true, so the full license list is shown.
 */
@Composable
fun rememberShowFullVariantLicenses(): Boolean = true
