/*
 * Declares one lazily built DrawableResource per vector drawable and a collector that registers
 * them all by name. Each property is an extension on Res.drawable, so callers reach it as
 * Res.drawable.<name>. Its value is built on first access and reused afterwards. Each resource
 * gets an id of the form "drawable:<name>" and a single unqualified item that points at <name>.xml
 * under the module's drawable directory. The collector reads every property, which forces all the
 * lazies. The table in ActualResourceCollectors gets its drawable entries from this collector.
 */
package org.lorrevex.markdown.compose.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Prefix for every item path below. It matches the prefix that Res.readBytes and Res.getUri add,
 * so an item path such as MD + "drawable/ic_check_16dp.xml" names the same file those functions
 * would reach from "drawable/ic_check_16dp.xml".
 */
private const val MD: String = "composeResources/org.lorrevex.markdown.compose.generated.resources/"

@OptIn(InternalResourceApi::class)
internal val Res.drawable.ic_arrow_back_24dp: DrawableResource by
    lazy {
        // The empty qualifier set makes this the only variant, chosen regardless of locale, theme
        // or density. The trailing -1, -1 are the offset and size arguments of ResourceItem.
        DrawableResource(
            "drawable:ic_arrow_back_24dp",
            setOf(
                ResourceItem(
                    setOf(),
                    "${MD}drawable/ic_arrow_back_24dp.xml", -1, -1,
                ),
            )
        )
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.ic_check_16dp: DrawableResource by
    lazy {
        DrawableResource(
            "drawable:ic_check_16dp",
            setOf(
                ResourceItem(
                    setOf(),
                    "${MD}drawable/ic_check_16dp.xml", -1, -1,
                ),
            )
        )
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.ic_check_box_20dp: DrawableResource by
    lazy {
        DrawableResource(
            "drawable:ic_check_box_20dp",
            setOf(
                ResourceItem(
                    setOf(),
                    "${MD}drawable/ic_check_box_20dp.xml", -1, -1,
                ),
            )
        )
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.ic_check_box_outline_blank_20dp: DrawableResource
        by
    lazy {
        DrawableResource(
            "drawable:ic_check_box_outline_blank_20dp",
            setOf(
                ResourceItem(
                    setOf(),
                    "${MD}drawable/ic_check_box_outline_blank_20dp.xml", -1, -1,
                ),
            )
        )
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.ic_chevron_left_24dp: DrawableResource by
    lazy {
        DrawableResource(
            "drawable:ic_chevron_left_24dp",
            setOf(
                ResourceItem(
                    setOf(),
                    "${MD}drawable/ic_chevron_left_24dp.xml", -1, -1,
                ),
            )
        )
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.ic_chevron_right_24dp: DrawableResource by
    lazy {
        DrawableResource(
            "drawable:ic_chevron_right_24dp",
            setOf(
                ResourceItem(
                    setOf(),
                    "${MD}drawable/ic_chevron_right_24dp.xml", -1, -1,
                ),
            )
        )
    }

@OptIn(InternalResourceApi::class)
internal val Res.drawable.ic_content_copy_16dp: DrawableResource by
    lazy {
        DrawableResource(
            "drawable:ic_content_copy_16dp",
            setOf(
                ResourceItem(
                    setOf(),
                    "${MD}drawable/ic_content_copy_16dp.xml", -1, -1,
                ),
            )
        )
    }

/**
 * The map keys are bare file names without the "drawable:" prefix used in the resource ids. The
 * key "ic_check_16dp" maps to the resource whose id is "drawable:ic_check_16dp". Adding the same
 * key twice would keep only the later value.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
    // Each reference is fully qualified and reads the lazy property, which creates the resource if
    // this is its first use.
    map.put("ic_arrow_back_24dp",
        org.lorrevex.markdown.compose.generated.resources.Res.drawable.ic_arrow_back_24dp)
    map.put("ic_check_16dp", org.lorrevex.markdown.compose.generated.resources.Res.drawable.ic_check_16dp)
    map.put("ic_check_box_20dp",
        org.lorrevex.markdown.compose.generated.resources.Res.drawable.ic_check_box_20dp)
    map.put("ic_check_box_outline_blank_20dp",
        org.lorrevex.markdown.compose.generated.resources.Res.drawable.ic_check_box_outline_blank_20dp)
    map.put("ic_chevron_left_24dp",
        org.lorrevex.markdown.compose.generated.resources.Res.drawable.ic_chevron_left_24dp)
    map.put("ic_chevron_right_24dp",
        org.lorrevex.markdown.compose.generated.resources.Res.drawable.ic_chevron_right_24dp)
    map.put("ic_content_copy_16dp",
        org.lorrevex.markdown.compose.generated.resources.Res.drawable.ic_content_copy_16dp)
}
