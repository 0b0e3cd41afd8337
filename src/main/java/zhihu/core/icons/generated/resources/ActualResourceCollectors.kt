/*
 * Builds one name-to-resource map per resource kind and exposes each read-only through an
 * extension property on Res. Each map is created by lazy, so it is filled once, on first read.
 * Only the drawable map gets entries: three collector functions each put their share of names into
 * it. The string, string array, plural and font maps stay empty.
 */
package zhihu.core.icons.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
private val drawableResourcesMap: MutableMap<String, DrawableResource> by lazy {
    mutableMapOf<String, DrawableResource>().apply {
        // The collectors run in this order; if two of them put the same key, the later put
        // overwrites the earlier entry.
        _collectCommonMainDrawable0Resources(this)
        _collectCommonMainDrawable1Resources(this)
        _collectCommonMainDrawable2Resources(this)
    }
}

@OptIn(ExperimentalResourceApi::class)
private val stringResourcesMap: MutableMap<String, StringResource> by lazy {
    // Nothing is added here, so Res.allStringResources is always an empty map.
    mutableMapOf<String, StringResource>().apply {
    }
}

@OptIn(ExperimentalResourceApi::class)
private val stringArrayResourcesMap: MutableMap<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>().apply {
    }
}

@OptIn(ExperimentalResourceApi::class)
private val pluralStringResourcesMap: MutableMap<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>().apply {
    }
}

@OptIn(ExperimentalResourceApi::class)
private val fontResourcesMap: MutableMap<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>().apply {
    }
}

/**
 * This returns the mutable backing map typed as a read-only Map, so callers cannot put through
 * this property. The first read triggers the lazy fill above.
 */
@OptIn(ExperimentalResourceApi::class)
internal val Res.allDrawableResources: Map<String, DrawableResource>
    get() = drawableResourcesMap

@OptIn(ExperimentalResourceApi::class)
internal val Res.allStringResources: Map<String, StringResource>
    get() = stringResourcesMap

@OptIn(ExperimentalResourceApi::class)
internal val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = stringArrayResourcesMap

@OptIn(ExperimentalResourceApi::class)
internal val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = pluralStringResourcesMap

@OptIn(ExperimentalResourceApi::class)
internal val Res.allFontResources: Map<String, FontResource>
    get() = fontResourcesMap
