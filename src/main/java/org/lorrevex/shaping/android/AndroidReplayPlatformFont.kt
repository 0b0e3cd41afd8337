/*
 * Holds a platform font object with a fake-bold flag and an optional skew.
 */
package org.lorrevex.shaping.android

class AndroidReplayPlatformFont(
  val font: Any,
  val fakeBold: Boolean,
  val textSkewX: Float?,
)
