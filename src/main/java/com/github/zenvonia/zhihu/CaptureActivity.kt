/*
 * Subclasses the ZXing barcode scanner capture activity without changing any of its behavior.
 */
package com.github.zenvonia.zhihu

import com.journeyapps.barcodescanner.CaptureActivity as ZXingCaptureActivity

class CaptureActivity : ZXingCaptureActivity()
