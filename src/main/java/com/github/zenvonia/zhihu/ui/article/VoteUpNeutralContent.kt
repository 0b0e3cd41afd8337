package com.github.zenvonia.zhihu.ui.article

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The colour of a vote button that is not checked.
 */
@Composable
internal fun voteUpNeutralContent(): Color = MaterialTheme.colorScheme.onSurfaceVariant
