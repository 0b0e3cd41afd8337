/*
 * Defines this package's only drawable as a DrawableResource that is built lazily. It also
 * registers that drawable, by its bare name, into a map the caller passes in.
 */
@file:OptIn(InternalResourceApi::class)

package zhihu.core.ui.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD = "composeResources/zhihu.core.ui.generated.resources/"
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // The key leaves out the "drawable:" prefix that the id carries, so lookups use
  // "ic_zh_plus_author_badge".
  map["ic_zh_plus_author_badge"] = Res.drawable.ic_zh_plus_author_badge
}

internal val Res.drawable.ic_zh_plus_author_badge: DrawableResource by lazy {
      DrawableResource("drawable:ic_zh_plus_author_badge", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_zh_plus_author_badge.xml", -1, -1),
      ))
    }
