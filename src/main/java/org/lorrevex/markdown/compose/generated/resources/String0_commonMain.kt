/*
 * Registers five string resources and defines each one as a lazily built StringResource. Each
 * resource has two variants: one qualified for the "zh" language and one unqualified default. Each
 * variant names a .cvr file under the MD prefix, plus a byte offset and a length inside that file.
 * The collector fills a caller's map keyed by the resource's plain name. Reading each extension
 * property to do this runs that property's lazy initializer the first time.
 */
@file:OptIn(InternalResourceApi::class)

package org.lorrevex.markdown.compose.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.LanguageQualifier
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource

@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  // Keys repeat each resource's second constructor argument, and put replaces any earlier entry
  // under the same key.
  map.put("close_image_viewer", Res.string.close_image_viewer)
  map.put("code_copied", Res.string.code_copied)
  map.put("copy_code", Res.string.copy_code)
  map.put("next_image", Res.string.next_image)
  map.put("previous_image", Res.string.previous_image)
}

/**
 * Every ResourceItem path is built from this prefix plus a values or values-zh subfolder.
 */
private const val MD: String = "composeResources/org.lorrevex.markdown.compose.generated.resources/"

/**
 * The zh variant reads 54 bytes from offset 10 of values-zh, and the default reads 50 bytes from
 * offset 10 of values.
 */
internal val Res.string.close_image_viewer: StringResource by lazy {
      StringResource(
      "string:close_image_viewer",
      "close_image_viewer",
      setOf(
        ResourceItem(setOf(LanguageQualifier("zh")), "${MD}values-zh/strings.commonMain.cvr", 10, 54),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 10, 50),
      )
    )
  }

/**
 * The offsets chain back to back with one byte between entries. In values, 10 + 50 = 60, so this
 * entry starts at 61; in values-zh, 10 + 54 = 64 gives 65.
 */
internal val Res.string.code_copied: StringResource by lazy {
      StringResource(
      "string:code_copied",
      "code_copied",
      setOf(
        ResourceItem(setOf(LanguageQualifier("zh")), "${MD}values-zh/strings.commonMain.cvr", 65, 39),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 61, 35),
      )
    )
  }

internal val Res.string.copy_code: StringResource by lazy {
      StringResource(
      "string:copy_code",
      "copy_code",
      setOf(
        ResourceItem(setOf(LanguageQualifier("zh")), "${MD}values-zh/strings.commonMain.cvr", 105, 33),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 97, 29),
      )
    )
  }

internal val Res.string.next_image: StringResource by lazy {
      StringResource(
      "string:next_image",
      "next_image",
      setOf(
        ResourceItem(setOf(LanguageQualifier("zh")), "${MD}values-zh/strings.commonMain.cvr", 139, 38),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 127, 34),
      )
    )
  }

/**
 * This is the last entry: in values it starts at 127 + 34 + 1 = 162, and in values-zh at 139 + 38
 * + 1 = 178.
 */
internal val Res.string.previous_image: StringResource by lazy {
      StringResource(
      "string:previous_image",
      "previous_image",
      setOf(
        ResourceItem(setOf(LanguageQualifier("zh")), "${MD}values-zh/strings.commonMain.cvr", 178, 42),
        ResourceItem(setOf(), "${MD}values/strings.commonMain.cvr", 162, 42),
      )
    )
  }
