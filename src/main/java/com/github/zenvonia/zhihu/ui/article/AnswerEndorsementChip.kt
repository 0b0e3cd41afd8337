package com.github.zenvonia.zhihu.ui.article

import androidx.compose.foundation.layout.size
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon

/**
 * One endorsement line under the author, such as "Bob 赞同了该回答"; it does nothing when tapped.
 */
@Composable
fun AnswerEndorsementChip(endorsement: String) {
    AssistChip(
        onClick = {},
        label = { Text(endorsement) },
        leadingIcon = { Icon(AppIcons.ThumbUp, null, Modifier.size(AssistChipDefaults.IconSize)) },
    )
}
