/*
 * A NestedScrollConnection that keeps every default, so it consumes no scroll.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.ui.input.nestedscroll.NestedScrollConnection

internal object NoOpPagerNestedScrollConnection : NestedScrollConnection
