package org.lorrevex.shaping.android

fun List<String>.toAndroidFontFeatureSettings(): String? {
  if (isEmpty()) return null
  return joinToString(separator = ",") { feature ->
    // A tag without a readable value is enabled.
    val parts = feature.split('=', limit = 2)
    // The tag is cut to 4 chars. A missing or non-integer value means 1: "kern" gives "'kern' 1",
    // "liga=0" gives "'liga' 0".
    val tag = parts[0].trim().take(4)
    val value = parts.getOrNull(1)?.trim()?.toIntOrNull() ?: 1
    "'$tag' $value"
  }
}
