/*
 * Holds one update file's URL, byte size and SHA-256 digest.
 */
package com.github.zenvonia.zhihu.update

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization maps fields by these property names.
 */
@Serializable
data class UpdateAsset(
    val url: String,
    val size: Long,
    val sha256: String,
)
