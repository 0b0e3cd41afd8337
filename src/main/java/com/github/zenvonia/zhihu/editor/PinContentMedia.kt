/*
 * Serializable wrapper that carries the media items as a single list.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
data class PinContentMedia(val medias: List<PinContentMediaItem>)
