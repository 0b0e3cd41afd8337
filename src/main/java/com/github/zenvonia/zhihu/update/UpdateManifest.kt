package com.github.zenvonia.zhihu.update

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * A release's update.json: its version and one asset per [UpdateTarget].
 */
@Serializable
data class UpdateManifest(
    val versionName: String,
    val versionCode: Int,
    val commit: String = "",
    val notes: String = "",
    val assets: Map<UpdateTarget, UpdateAsset> = emptyMap(),
) {
    val displayVersion: String
        get() = if (commit.isEmpty()) versionName else "$versionName (${commit.take(7)})"
}

/** update.json's format: keys added by later releases are skipped. */
internal val updateJson = Json { ignoreUnknownKeys = true }
