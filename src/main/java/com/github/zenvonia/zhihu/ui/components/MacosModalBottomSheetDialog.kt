@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.github.zenvonia.zhihu.ui.components

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheetDialog
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The dialog host [MyModalBottomSheet] uses on macOS. Android never reports that platform, so here it
 * is the Material dialog window.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MacosModalBottomSheetDialog(
    onDismissRequest: () -> Unit,
    contentColor: Color,
    properties: ModalBottomSheetProperties,
    content: @Composable () -> Unit,
) {
    ModalBottomSheetDialog(
        onDismissRequest = onDismissRequest,
        contentColor = contentColor,
        properties = properties,
        content = content,
    )
}
