package org.lorrevex.font

/** Local text context for role decisions. */
data class FontRoleContext(
    val locale: String = "zh-Hans",
    val regionHint: String? = null,
)
