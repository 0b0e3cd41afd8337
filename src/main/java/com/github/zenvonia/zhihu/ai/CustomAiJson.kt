package com.github.zenvonia.zhihu.ai

import kotlinx.serialization.json.Json

/**
 * custom_ai.json's format: unknown keys are skipped, defaults are written out.
 */
internal val customAiJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
}
