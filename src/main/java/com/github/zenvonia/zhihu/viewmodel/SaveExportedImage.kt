/*
 * Saves a captured bitmap to the media store through the exporter, naming it from the export
 * source with a jpg extension.
 */
package com.github.zenvonia.zhihu.viewmodel

import android.graphics.Bitmap
import com.github.zenvonia.zhihu.util.buildArticleExportFileName

internal fun ArticleViewModel.saveExportedImage(
    exporter: ArticleExporter,
    capturedBitmap: Bitmap,
) {
    exporter.saveImageToMediaStore(
        buildArticleExportFileName(requireExportSourceContent(), "jpg"),
        capturedBitmap
    )
}
