/*
 * Declares ten drawable resources, each as a lazily built extension property on Res.drawable. Each
 * resource points at one XML file under the module's composeResources directory. A collector
 * function then puts every one of them into the map it is given, keyed by bare name. That
 * collector is meant to be handed the drawable map that ActualResourceCollectors fills.
 */
package zhihu.core.icons.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * This prefix is joined with a relative path. For example, "drawable/web.xml" becomes
 * "composeResources/zhihu.core.icons.generated.resources/drawable/web.xml".
 */
private const val MD: String = "composeResources/zhihu.core.icons.generated.resources/"

/**
 * The id carries a "drawable:" prefix, unlike the bare map key used by the collector below. The
 * single ResourceItem has an empty qualifier set, so that file is used for every configuration.
 * Its -1, -1 arguments are the offset and size, which the library takes to mean the whole file.
 */
@OptIn(InternalResourceApi::class)
internal val Res.drawable.view_quilt: DrawableResource by lazy {
      DrawableResource("drawable:view_quilt", setOf(
        ResourceItem(setOf(), "${MD}drawable/view_quilt.xml", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.visibility: DrawableResource by lazy {
      DrawableResource("drawable:visibility", setOf(
        ResourceItem(setOf(), "${MD}drawable/visibility.xml", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.visibility_off: DrawableResource by lazy {
      DrawableResource("drawable:visibility_off", setOf(
        ResourceItem(setOf(), "${MD}drawable/visibility_off.xml", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.volume_off: DrawableResource by lazy {
      DrawableResource("drawable:volume_off", setOf(
        ResourceItem(setOf(), "${MD}drawable/volume_off.xml", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.volume_up: DrawableResource by lazy {
      DrawableResource("drawable:volume_up", setOf(
        ResourceItem(setOf(), "${MD}drawable/volume_up.xml", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.wallpaper: DrawableResource by lazy {
      DrawableResource("drawable:wallpaper", setOf(
        ResourceItem(setOf(), "${MD}drawable/wallpaper.xml", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.web: DrawableResource by lazy {
      DrawableResource("drawable:web", setOf(
        ResourceItem(setOf(), "${MD}drawable/web.xml", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.web_asset: DrawableResource by lazy {
      DrawableResource("drawable:web_asset", setOf(
        ResourceItem(setOf(), "${MD}drawable/web_asset.xml", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.whatshot: DrawableResource by lazy {
      DrawableResource("drawable:whatshot", setOf(
        ResourceItem(setOf(), "${MD}drawable/whatshot.xml", -1, -1),
      ))
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.whatshot_filled: DrawableResource by lazy {
      DrawableResource("drawable:whatshot_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/whatshot_filled.xml", -1, -1),
      ))
    }

/**
 * Reading each Res.drawable property here runs its lazy initializer, so all ten resources are
 * built when this is called. Keys are bare names, for example "web" maps to the resource whose id
 * is "drawable:web".
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable2Resources(map: MutableMap<String, DrawableResource>) {
  map.put("view_quilt", Res.drawable.view_quilt)
  map.put("visibility", Res.drawable.visibility)
  map.put("visibility_off", Res.drawable.visibility_off)
  map.put("volume_off", Res.drawable.volume_off)
  map.put("volume_up", Res.drawable.volume_up)
  map.put("wallpaper", Res.drawable.wallpaper)
  map.put("web", Res.drawable.web)
  map.put("web_asset", Res.drawable.web_asset)
  map.put("whatshot", Res.drawable.whatshot)
  map.put("whatshot_filled", Res.drawable.whatshot_filled)
}
