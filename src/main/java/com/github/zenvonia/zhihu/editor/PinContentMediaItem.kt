/*
 * Serializable holder for exactly one PinContentImage, encoded as an object with a single image
 * field.
 */
package com.github.zenvonia.zhihu.editor

import kotlinx.serialization.Serializable

@Serializable
data class PinContentMediaItem(val image: PinContentImage)
