/*
 * Defines three drawables for the shared package. Each is a DrawableResource built lazily on first
 * use, with one file variant under the package's composeResources folder. The collector writes all
 * three into a map the caller supplies, keyed by bare name, and reading each accessor builds its
 * object.
 */
@file:OptIn(InternalResourceApi::class)

package zhihu.shared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD = "composeResources/zhihu.shared.generated.resources/"
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // The key leaves out the id's "drawable:" prefix, so "app_icon" maps to the resource whose id is
  // "drawable:app_icon".
  map["app_icon"] = Res.drawable.app_icon
  map["ic_github_24dp"] = Res.drawable.ic_github_24dp
  map["ic_telegram_24dp"] = Res.drawable.ic_telegram_24dp
}

internal val Res.drawable.app_icon: DrawableResource by lazy {
      DrawableResource("drawable:app_icon", setOf(
        ResourceItem(setOf(), "${MD}drawable/app_icon.xml", -1, -1),
      ))
    }

internal val Res.drawable.ic_github_24dp: DrawableResource by lazy {
      DrawableResource("drawable:ic_github_24dp", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_github_24dp.xml", -1, -1),
      ))
    }

internal val Res.drawable.ic_telegram_24dp: DrawableResource by lazy {
      DrawableResource("drawable:ic_telegram_24dp", setOf(
        ResourceItem(setOf(), "${MD}drawable/ic_telegram_24dp.xml", -1, -1),
      ))
    }
