package com.github.zenvonia.zhihu.update

/**
 * Update channels. Each channel maps to a fixed manifest URL on GitHub Release.
 */
enum class UpdateChannel(internal val manifestUrl: String) {
    /**
     * GitHub redirects latest/download to whichever release is marked latest, so this URL never
     * changes.
     */
    STABLE("https://github.com/example-owner/Zhihu-Hyperion/releases/latest/download/update.json"),
    NIGHTLY("https://github.com/example-owner/Zhihu-Hyperion/releases/download/nightly/update.json"),
}
