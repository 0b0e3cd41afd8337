package com.github.zenvonia.zhihu.editor

/** Launches the system image picker and delivers the chosen image via the onPicked callback. */
interface ImagePickerLauncher {
    /**
     * Returns at once; the image arrives later through onPicked, if any.
     */
    fun launch()
}
