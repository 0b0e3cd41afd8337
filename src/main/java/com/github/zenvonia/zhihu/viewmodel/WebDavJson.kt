package com.github.zenvonia.zhihu.viewmodel

import kotlinx.serialization.json.Json

/**
 * webdav.json's format: unknown keys are skipped, defaults are written out.
 */
internal val webDavJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}
