/*
 * Declares 101 lazily built DrawableResource handles, one per vector xml under the shared MD
 * prefix, as extension properties on Res.drawable, plus a collector that registers each of them in
 * a map the caller passes in, keyed by its bare name. Each property's body runs only on first
 * read. It builds a DrawableResource whose id is "drawable:" plus the name and holds one
 * ResourceItem with no qualifiers, so every icon has exactly one variant for all settings. The
 * collector reads every property in turn, which forces all 101 lazy bodies to run, and pairs each
 * result with a string key. Four spellings of each name must agree: the property name, the id
 * suffix, the xml file name in the path, and the map key in the collector. The file-level OptIn
 * lets these properties call constructors marked with InternalResourceApi without annotating each
 * one.
 */
@file:OptIn(InternalResourceApi::class)

package zhihu.core.icons.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Prefix shared by every ResourceItem path in this file. A full path is MD + "drawable/" + name +
 * ".xml", e.g. "composeResources/zhihu.core.icons.generated.resources/drawable/add.xml". Changing
 * it moves all 101 lookups at once, so it must match where the xml files are packaged.
 */
private const val MD: String = "composeResources/zhihu.core.icons.generated.resources/"

/**
 * Every property below follows this pattern. The lazy delegate runs its block once, on the first
 * read of Res.drawable.account_circle, and returns that same DrawableResource instance on every
 * later read. Kotlin's default lazy is synchronized, so two threads reading it for the first time
 * at once still get a single instance. The id "drawable:account_circle" joins the type prefix to
 * the name. setOf() as the first ResourceItem argument gives no qualifiers, so this one item is
 * the only candidate in every environment.
 */
val Res.drawable.account_circle: DrawableResource by 
      lazy { DrawableResource("drawable:account_circle", setOf(
        ResourceItem(setOf(), "${MD}drawable/account_circle.xml", -1, -1),
      )) }

/**
 * The two -1 arguments are the same in all 101 items here, so entries differ only in their name
 * strings, never in how their items are described. Adding an icon by copying this block means
 * editing the name in three places (property, id and path) and adding a matching put in the
 * collector below.
 */
val Res.drawable.ad_off: DrawableResource by 
      lazy { DrawableResource("drawable:ad_off", setOf(
        ResourceItem(setOf(), "${MD}drawable/ad_off.xml", -1, -1),
      )) }

/**
 * A short name shows how names pass straight through without change: id "drawable:add", path MD +
 * "drawable/add.xml", and collector key "add". Nothing is escaped or transformed, so a name has to
 * be a legal Kotlin identifier and a legal file name at the same time.
 */
val Res.drawable.add: DrawableResource by 
      lazy { DrawableResource("drawable:add", setOf(
        ResourceItem(setOf(), "${MD}drawable/add.xml", -1, -1),
      )) }

val Res.drawable.add_comment: DrawableResource by 
      lazy { DrawableResource("drawable:add_comment", setOf(
        ResourceItem(setOf(), "${MD}drawable/add_comment.xml", -1, -1),
      )) }

val Res.drawable.add_reaction: DrawableResource by 
      lazy { DrawableResource("drawable:add_reaction", setOf(
        ResourceItem(setOf(), "${MD}drawable/add_reaction.xml", -1, -1),
      )) }

val Res.drawable.android: DrawableResource by 
      lazy { DrawableResource("drawable:android", setOf(
        ResourceItem(setOf(), "${MD}drawable/android.xml", -1, -1),
      )) }

val Res.drawable.archive: DrawableResource by 
      lazy { DrawableResource("drawable:archive", setOf(
        ResourceItem(setOf(), "${MD}drawable/archive.xml", -1, -1),
      )) }

/**
 * This block only passes strings and numbers to the two constructors and does not open
 * arrow_back.xml itself. A misspelled path therefore does not fail when the property is read; any
 * failure can only come later, from whatever code reads the resource's items.
 */
val Res.drawable.arrow_back: DrawableResource by 
      lazy { DrawableResource("drawable:arrow_back", setOf(
        ResourceItem(setOf(), "${MD}drawable/arrow_back.xml", -1, -1),
      )) }

val Res.drawable.arrow_circle_up: DrawableResource by 
      lazy { DrawableResource("drawable:arrow_circle_up", setOf(
        ResourceItem(setOf(), "${MD}drawable/arrow_circle_up.xml", -1, -1),
      )) }

val Res.drawable.arrow_downward: DrawableResource by 
      lazy { DrawableResource("drawable:arrow_downward", setOf(
        ResourceItem(setOf(), "${MD}drawable/arrow_downward.xml", -1, -1),
      )) }

val Res.drawable.arrow_outward: DrawableResource by 
      lazy { DrawableResource("drawable:arrow_outward", setOf(
        ResourceItem(setOf(), "${MD}drawable/arrow_outward.xml", -1, -1),
      )) }

val Res.drawable.arrow_upward: DrawableResource by 
      lazy { DrawableResource("drawable:arrow_upward", setOf(
        ResourceItem(setOf(), "${MD}drawable/arrow_upward.xml", -1, -1),
      )) }

val Res.drawable.auto_awesome: DrawableResource by 
      lazy { DrawableResource("drawable:auto_awesome", setOf(
        ResourceItem(setOf(), "${MD}drawable/auto_awesome.xml", -1, -1),
      )) }

val Res.drawable.auto_stories: DrawableResource by 
      lazy { DrawableResource("drawable:auto_stories", setOf(
        ResourceItem(setOf(), "${MD}drawable/auto_stories.xml", -1, -1),
      )) }

val Res.drawable.autorenew: DrawableResource by 
      lazy { DrawableResource("drawable:autorenew", setOf(
        ResourceItem(setOf(), "${MD}drawable/autorenew.xml", -1, -1),
      )) }

val Res.drawable.bar_chart: DrawableResource by 
      lazy { DrawableResource("drawable:bar_chart", setOf(
        ResourceItem(setOf(), "${MD}drawable/bar_chart.xml", -1, -1),
      )) }

val Res.drawable.block: DrawableResource by 
      lazy { DrawableResource("drawable:block", setOf(
        ResourceItem(setOf(), "${MD}drawable/block.xml", -1, -1),
      )) }

val Res.drawable.blur_on: DrawableResource by 
      lazy { DrawableResource("drawable:blur_on", setOf(
        ResourceItem(setOf(), "${MD}drawable/blur_on.xml", -1, -1),
      )) }

val Res.drawable.bolt: DrawableResource by 
      lazy { DrawableResource("drawable:bolt", setOf(
        ResourceItem(setOf(), "${MD}drawable/bolt.xml", -1, -1),
      )) }

val Res.drawable.bookmark: DrawableResource by 
      lazy { DrawableResource("drawable:bookmark", setOf(
        ResourceItem(setOf(), "${MD}drawable/bookmark.xml", -1, -1),
      )) }

/**
 * The outline and filled forms are separate resources. bookmark and bookmark_filled have distinct
 * ids, distinct xml files and distinct map keys, so the caller picks between them by name, not
 * through a qualifier in the ResourceItem set.
 */
val Res.drawable.bookmark_filled: DrawableResource by 
      lazy { DrawableResource("drawable:bookmark_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/bookmark_filled.xml", -1, -1),
      )) }

/**
 * bookmarks differs from bookmark by one letter. Ids and keys are compared as whole strings, so
 * "drawable:bookmarks" and "drawable:bookmark" never collide, and each gets its own map entry.
 */
val Res.drawable.bookmarks: DrawableResource by 
      lazy { DrawableResource("drawable:bookmarks", setOf(
        ResourceItem(setOf(), "${MD}drawable/bookmarks.xml", -1, -1),
      )) }

val Res.drawable.bookmarks_filled: DrawableResource by 
      lazy { DrawableResource("drawable:bookmarks_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/bookmarks_filled.xml", -1, -1),
      )) }

val Res.drawable.bottom_navigation: DrawableResource by 
      lazy { DrawableResource("drawable:bottom_navigation", setOf(
        ResourceItem(setOf(), "${MD}drawable/bottom_navigation.xml", -1, -1),
      )) }

val Res.drawable.brightness_auto: DrawableResource by 
      lazy { DrawableResource("drawable:brightness_auto", setOf(
        ResourceItem(setOf(), "${MD}drawable/brightness_auto.xml", -1, -1),
      )) }

/**
 * Once read, the instance built here stays reachable through the top-level lazy holder for as long
 * as the program runs, because a lazy value is never released or rebuilt. The same holds for every
 * other property after its first read.
 */
val Res.drawable.calendar_today: DrawableResource by 
      lazy { DrawableResource("drawable:calendar_today", setOf(
        ResourceItem(setOf(), "${MD}drawable/calendar_today.xml", -1, -1),
      )) }

val Res.drawable.call_to_action: DrawableResource by 
      lazy { DrawableResource("drawable:call_to_action", setOf(
        ResourceItem(setOf(), "${MD}drawable/call_to_action.xml", -1, -1),
      )) }

val Res.drawable.category: DrawableResource by 
      lazy { DrawableResource("drawable:category", setOf(
        ResourceItem(setOf(), "${MD}drawable/category.xml", -1, -1),
      )) }

val Res.drawable.chat: DrawableResource by 
      lazy { DrawableResource("drawable:chat", setOf(
        ResourceItem(setOf(), "${MD}drawable/chat.xml", -1, -1),
      )) }

val Res.drawable.chat_bubble: DrawableResource by 
      lazy { DrawableResource("drawable:chat_bubble", setOf(
        ResourceItem(setOf(), "${MD}drawable/chat_bubble.xml", -1, -1),
      )) }

val Res.drawable.check: DrawableResource by 
      lazy { DrawableResource("drawable:check", setOf(
        ResourceItem(setOf(), "${MD}drawable/check.xml", -1, -1),
      )) }

val Res.drawable.check_circle: DrawableResource by 
      lazy { DrawableResource("drawable:check_circle", setOf(
        ResourceItem(setOf(), "${MD}drawable/check_circle.xml", -1, -1),
      )) }

val Res.drawable.close: DrawableResource by 
      lazy { DrawableResource("drawable:close", setOf(
        ResourceItem(setOf(), "${MD}drawable/close.xml", -1, -1),
      )) }

val Res.drawable.cloud_download: DrawableResource by 
      lazy { DrawableResource("drawable:cloud_download", setOf(
        ResourceItem(setOf(), "${MD}drawable/cloud_download.xml", -1, -1),
      )) }

/**
 * cloud_download, cloud_sync and cloud_upload are three independent resources. Sharing a prefix
 * does not group them, and each lazy block runs only when its own property is read.
 */
val Res.drawable.cloud_sync: DrawableResource by 
      lazy { DrawableResource("drawable:cloud_sync", setOf(
        ResourceItem(setOf(), "${MD}drawable/cloud_sync.xml", -1, -1),
      )) }

val Res.drawable.cloud_upload: DrawableResource by 
      lazy { DrawableResource("drawable:cloud_upload", setOf(
        ResourceItem(setOf(), "${MD}drawable/cloud_upload.xml", -1, -1),
      )) }

val Res.drawable.code: DrawableResource by 
      lazy { DrawableResource("drawable:code", setOf(
        ResourceItem(setOf(), "${MD}drawable/code.xml", -1, -1),
      )) }

val Res.drawable.comment: DrawableResource by 
      lazy { DrawableResource("drawable:comment", setOf(
        ResourceItem(setOf(), "${MD}drawable/comment.xml", -1, -1),
      )) }

val Res.drawable.contact_page: DrawableResource by 
      lazy { DrawableResource("drawable:contact_page", setOf(
        ResourceItem(setOf(), "${MD}drawable/contact_page.xml", -1, -1),
      )) }

val Res.drawable.contact_support: DrawableResource by 
      lazy { DrawableResource("drawable:contact_support", setOf(
        ResourceItem(setOf(), "${MD}drawable/contact_support.xml", -1, -1),
      )) }

val Res.drawable.content_copy: DrawableResource by 
      lazy { DrawableResource("drawable:content_copy", setOf(
        ResourceItem(setOf(), "${MD}drawable/content_copy.xml", -1, -1),
      )) }

val Res.drawable.contrast: DrawableResource by 
      lazy { DrawableResource("drawable:contrast", setOf(
        ResourceItem(setOf(), "${MD}drawable/contrast.xml", -1, -1),
      )) }

val Res.drawable.cookie: DrawableResource by 
      lazy { DrawableResource("drawable:cookie", setOf(
        ResourceItem(setOf(), "${MD}drawable/cookie.xml", -1, -1),
      )) }

val Res.drawable.copy_all: DrawableResource by 
      lazy { DrawableResource("drawable:copy_all", setOf(
        ResourceItem(setOf(), "${MD}drawable/copy_all.xml", -1, -1),
      )) }

val Res.drawable.dark_mode: DrawableResource by 
      lazy { DrawableResource("drawable:dark_mode", setOf(
        ResourceItem(setOf(), "${MD}drawable/dark_mode.xml", -1, -1),
      )) }

val Res.drawable.data_object: DrawableResource by 
      lazy { DrawableResource("drawable:data_object", setOf(
        ResourceItem(setOf(), "${MD}drawable/data_object.xml", -1, -1),
      )) }

val Res.drawable.database: DrawableResource by 
      lazy { DrawableResource("drawable:database", setOf(
        ResourceItem(setOf(), "${MD}drawable/database.xml", -1, -1),
      )) }

val Res.drawable.date_range: DrawableResource by 
      lazy { DrawableResource("drawable:date_range", setOf(
        ResourceItem(setOf(), "${MD}drawable/date_range.xml", -1, -1),
      )) }

val Res.drawable.delete: DrawableResource by 
      lazy { DrawableResource("drawable:delete", setOf(
        ResourceItem(setOf(), "${MD}drawable/delete.xml", -1, -1),
      )) }

/**
 * delete_sweep is a separate id, not a variant of delete. A variant would appear as a second
 * ResourceItem with a non-empty qualifier set inside "drawable:delete", whereas here an entirely
 * new DrawableResource is made.
 */
val Res.drawable.delete_sweep: DrawableResource by 
      lazy { DrawableResource("drawable:delete_sweep", setOf(
        ResourceItem(setOf(), "${MD}drawable/delete_sweep.xml", -1, -1),
      )) }

val Res.drawable.desktop_windows: DrawableResource by 
      lazy { DrawableResource("drawable:desktop_windows", setOf(
        ResourceItem(setOf(), "${MD}drawable/desktop_windows.xml", -1, -1),
      )) }

val Res.drawable.developer_mode: DrawableResource by 
      lazy { DrawableResource("drawable:developer_mode", setOf(
        ResourceItem(setOf(), "${MD}drawable/developer_mode.xml", -1, -1),
      )) }

val Res.drawable.dns: DrawableResource by 
      lazy { DrawableResource("drawable:dns", setOf(
        ResourceItem(setOf(), "${MD}drawable/dns.xml", -1, -1),
      )) }

val Res.drawable.done_all: DrawableResource by 
      lazy { DrawableResource("drawable:done_all", setOf(
        ResourceItem(setOf(), "${MD}drawable/done_all.xml", -1, -1),
      )) }

val Res.drawable.download: DrawableResource by 
      lazy { DrawableResource("drawable:download", setOf(
        ResourceItem(setOf(), "${MD}drawable/download.xml", -1, -1),
      )) }

val Res.drawable.edit: DrawableResource by 
      lazy { DrawableResource("drawable:edit", setOf(
        ResourceItem(setOf(), "${MD}drawable/edit.xml", -1, -1),
      )) }

val Res.drawable.error: DrawableResource by 
      lazy { DrawableResource("drawable:error", setOf(
        ResourceItem(setOf(), "${MD}drawable/error.xml", -1, -1),
      )) }

val Res.drawable.event: DrawableResource by 
      lazy { DrawableResource("drawable:event", setOf(
        ResourceItem(setOf(), "${MD}drawable/event.xml", -1, -1),
      )) }

val Res.drawable.expand_less: DrawableResource by 
      lazy { DrawableResource("drawable:expand_less", setOf(
        ResourceItem(setOf(), "${MD}drawable/expand_less.xml", -1, -1),
      )) }

val Res.drawable.expand_more: DrawableResource by 
      lazy { DrawableResource("drawable:expand_more", setOf(
        ResourceItem(setOf(), "${MD}drawable/expand_more.xml", -1, -1),
      )) }

val Res.drawable.explore: DrawableResource by 
      lazy { DrawableResource("drawable:explore", setOf(
        ResourceItem(setOf(), "${MD}drawable/explore.xml", -1, -1),
      )) }

val Res.drawable.favorite: DrawableResource by 
      lazy { DrawableResource("drawable:favorite", setOf(
        ResourceItem(setOf(), "${MD}drawable/favorite.xml", -1, -1),
      )) }

/**
 * favorite_filled uses the same _filled suffix as bookmark_filled. Reading favorite_filled does
 * not initialize favorite, because each property owns its own lazy delegate.
 */
val Res.drawable.favorite_filled: DrawableResource by 
      lazy { DrawableResource("drawable:favorite_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/favorite_filled.xml", -1, -1),
      )) }

val Res.drawable.filter_alt: DrawableResource by 
      lazy { DrawableResource("drawable:filter_alt", setOf(
        ResourceItem(setOf(), "${MD}drawable/filter_alt.xml", -1, -1),
      )) }

val Res.drawable.filter_center_focus: DrawableResource by 
      lazy { DrawableResource("drawable:filter_center_focus", setOf(
        ResourceItem(setOf(), "${MD}drawable/filter_center_focus.xml", -1, -1),
      )) }

val Res.drawable.filter_list: DrawableResource by 
      lazy { DrawableResource("drawable:filter_list", setOf(
        ResourceItem(setOf(), "${MD}drawable/filter_list.xml", -1, -1),
      )) }

val Res.drawable.flag: DrawableResource by 
      lazy { DrawableResource("drawable:flag", setOf(
        ResourceItem(setOf(), "${MD}drawable/flag.xml", -1, -1),
      )) }

val Res.drawable.folder: DrawableResource by 
      lazy { DrawableResource("drawable:folder", setOf(
        ResourceItem(setOf(), "${MD}drawable/folder.xml", -1, -1),
      )) }

val Res.drawable.folder_open: DrawableResource by 
      lazy { DrawableResource("drawable:folder_open", setOf(
        ResourceItem(setOf(), "${MD}drawable/folder_open.xml", -1, -1),
      )) }

val Res.drawable.font_download: DrawableResource by 
      lazy { DrawableResource("drawable:font_download", setOf(
        ResourceItem(setOf(), "${MD}drawable/font_download.xml", -1, -1),
      )) }

val Res.drawable.format_align_justify: DrawableResource by 
      lazy { DrawableResource("drawable:format_align_justify", setOf(
        ResourceItem(setOf(), "${MD}drawable/format_align_justify.xml", -1, -1),
      )) }

val Res.drawable.format_color_fill: DrawableResource by 
      lazy { DrawableResource("drawable:format_color_fill", setOf(
        ResourceItem(setOf(), "${MD}drawable/format_color_fill.xml", -1, -1),
      )) }

val Res.drawable.format_line_spacing: DrawableResource by 
      lazy { DrawableResource("drawable:format_line_spacing", setOf(
        ResourceItem(setOf(), "${MD}drawable/format_line_spacing.xml", -1, -1),
      )) }

val Res.drawable.format_list_bulleted: DrawableResource by 
      lazy { DrawableResource("drawable:format_list_bulleted", setOf(
        ResourceItem(setOf(), "${MD}drawable/format_list_bulleted.xml", -1, -1),
      )) }

val Res.drawable.format_list_numbered: DrawableResource by 
      lazy { DrawableResource("drawable:format_list_numbered", setOf(
        ResourceItem(setOf(), "${MD}drawable/format_list_numbered.xml", -1, -1),
      )) }

val Res.drawable.format_paint: DrawableResource by 
      lazy { DrawableResource("drawable:format_paint", setOf(
        ResourceItem(setOf(), "${MD}drawable/format_paint.xml", -1, -1),
      )) }

val Res.drawable.format_paragraph: DrawableResource by 
      lazy { DrawableResource("drawable:format_paragraph", setOf(
        ResourceItem(setOf(), "${MD}drawable/format_paragraph.xml", -1, -1),
      )) }

val Res.drawable.format_size: DrawableResource by 
      lazy { DrawableResource("drawable:format_size", setOf(
        ResourceItem(setOf(), "${MD}drawable/format_size.xml", -1, -1),
      )) }

val Res.drawable.forum: DrawableResource by 
      lazy { DrawableResource("drawable:forum", setOf(
        ResourceItem(setOf(), "${MD}drawable/forum.xml", -1, -1),
      )) }

val Res.drawable.fullscreen: DrawableResource by 
      lazy { DrawableResource("drawable:fullscreen", setOf(
        ResourceItem(setOf(), "${MD}drawable/fullscreen.xml", -1, -1),
      )) }

/**
 * function is not a reserved word in Kotlin, so it works as a property name without backticks. Its
 * id and path use the same text: "drawable:function" and "drawable/function.xml".
 */
val Res.drawable.function: DrawableResource by 
      lazy { DrawableResource("drawable:function", setOf(
        ResourceItem(setOf(), "${MD}drawable/function.xml", -1, -1),
      )) }

val Res.drawable.gavel: DrawableResource by 
      lazy { DrawableResource("drawable:gavel", setOf(
        ResourceItem(setOf(), "${MD}drawable/gavel.xml", -1, -1),
      )) }

val Res.drawable.graphic_eq: DrawableResource by 
      lazy { DrawableResource("drawable:graphic_eq", setOf(
        ResourceItem(setOf(), "${MD}drawable/graphic_eq.xml", -1, -1),
      )) }

val Res.drawable.group: DrawableResource by 
      lazy { DrawableResource("drawable:group", setOf(
        ResourceItem(setOf(), "${MD}drawable/group.xml", -1, -1),
      )) }

val Res.drawable.group_filled: DrawableResource by 
      lazy { DrawableResource("drawable:group_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/group_filled.xml", -1, -1),
      )) }

val Res.drawable.groups: DrawableResource by 
      lazy { DrawableResource("drawable:groups", setOf(
        ResourceItem(setOf(), "${MD}drawable/groups.xml", -1, -1),
      )) }

val Res.drawable.headphones: DrawableResource by 
      lazy { DrawableResource("drawable:headphones", setOf(
        ResourceItem(setOf(), "${MD}drawable/headphones.xml", -1, -1),
      )) }

val Res.drawable.height: DrawableResource by 
      lazy { DrawableResource("drawable:height", setOf(
        ResourceItem(setOf(), "${MD}drawable/height.xml", -1, -1),
      )) }

val Res.drawable.help: DrawableResource by 
      lazy { DrawableResource("drawable:help", setOf(
        ResourceItem(setOf(), "${MD}drawable/help.xml", -1, -1),
      )) }

val Res.drawable.high_quality: DrawableResource by 
      lazy { DrawableResource("drawable:high_quality", setOf(
        ResourceItem(setOf(), "${MD}drawable/high_quality.xml", -1, -1),
      )) }

val Res.drawable.history: DrawableResource by 
      lazy { DrawableResource("drawable:history", setOf(
        ResourceItem(setOf(), "${MD}drawable/history.xml", -1, -1),
      )) }

/**
 * A caller that builds a key by appending "_filled" to "history" finds this entry. For a name with
 * no filled file here, such as "add_filled", this collector adds no entry, so such a lookup must
 * cope with a missing key.
 */
val Res.drawable.history_filled: DrawableResource by 
      lazy { DrawableResource("drawable:history_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/history_filled.xml", -1, -1),
      )) }

val Res.drawable.home: DrawableResource by 
      lazy { DrawableResource("drawable:home", setOf(
        ResourceItem(setOf(), "${MD}drawable/home.xml", -1, -1),
      )) }

val Res.drawable.home_filled: DrawableResource by 
      lazy { DrawableResource("drawable:home_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/home_filled.xml", -1, -1),
      )) }

val Res.drawable.horizontal_rule: DrawableResource by 
      lazy { DrawableResource("drawable:horizontal_rule", setOf(
        ResourceItem(setOf(), "${MD}drawable/horizontal_rule.xml", -1, -1),
      )) }

val Res.drawable.hourglass_top: DrawableResource by 
      lazy { DrawableResource("drawable:hourglass_top", setOf(
        ResourceItem(setOf(), "${MD}drawable/hourglass_top.xml", -1, -1),
      )) }

val Res.drawable.how_to_reg: DrawableResource by 
      lazy { DrawableResource("drawable:how_to_reg", setOf(
        ResourceItem(setOf(), "${MD}drawable/how_to_reg.xml", -1, -1),
      )) }

val Res.drawable.html: DrawableResource by 
      lazy { DrawableResource("drawable:html", setOf(
        ResourceItem(setOf(), "${MD}drawable/html.xml", -1, -1),
      )) }

val Res.drawable.image: DrawableResource by 
      lazy { DrawableResource("drawable:image", setOf(
        ResourceItem(setOf(), "${MD}drawable/image.xml", -1, -1),
      )) }

val Res.drawable.info: DrawableResource by 
      lazy { DrawableResource("drawable:info", setOf(
        ResourceItem(setOf(), "${MD}drawable/info.xml", -1, -1),
      )) }

/**
 * This is the last of the 101 properties. The collector below must keep a matching put for it;
 * without one, a string lookup of "instant_mix" finds nothing, even though
 * Res.drawable.instant_mix still works when referenced directly.
 */
val Res.drawable.instant_mix: DrawableResource by 
      lazy { DrawableResource("drawable:instant_mix", setOf(
        ResourceItem(setOf(), "${MD}drawable/instant_mix.xml", -1, -1),
      )) }

/**
 * Fills the caller's map with every drawable declared above, keyed by the bare name without the
 * "drawable:" prefix; for example, "add" maps to the resource whose id is "drawable:add". The map
 * is changed in place and nothing is returned. The function keeps no state of its own, so it can
 * be called again. put overwrites keys that are already present, so a second call leaves the same
 * 101 entries, each pointing at the same cached instance. Carrying InternalResourceApi itself
 * means callers must opt in as well.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Each put reads a property, so the first call here runs the lazy block of every icon and builds
  // all 101 DrawableResource objects, even ones that are never drawn. Starting from an empty map,
  // the result holds exactly 101 entries because no key repeats.
  map.put("account_circle", Res.drawable.account_circle)
  map.put("ad_off", Res.drawable.ad_off)
  map.put("add", Res.drawable.add)
  map.put("add_comment", Res.drawable.add_comment)
  map.put("add_reaction", Res.drawable.add_reaction)
  map.put("android", Res.drawable.android)
  map.put("archive", Res.drawable.archive)
  map.put("arrow_back", Res.drawable.arrow_back)
  map.put("arrow_circle_up", Res.drawable.arrow_circle_up)
  map.put("arrow_downward", Res.drawable.arrow_downward)
  map.put("arrow_outward", Res.drawable.arrow_outward)
  map.put("arrow_upward", Res.drawable.arrow_upward)
  map.put("auto_awesome", Res.drawable.auto_awesome)
  map.put("auto_stories", Res.drawable.auto_stories)
  map.put("autorenew", Res.drawable.autorenew)
  map.put("bar_chart", Res.drawable.bar_chart)
  map.put("block", Res.drawable.block)
  map.put("blur_on", Res.drawable.blur_on)
  map.put("bolt", Res.drawable.bolt)
  map.put("bookmark", Res.drawable.bookmark)
  // Each key string is matched to its property by hand. A typo such as "bookmark_fill" would still
  // compile and would store the correct resource under a key that no lookup uses.
  map.put("bookmark_filled", Res.drawable.bookmark_filled)
  map.put("bookmarks", Res.drawable.bookmarks)
  map.put("bookmarks_filled", Res.drawable.bookmarks_filled)
  map.put("bottom_navigation", Res.drawable.bottom_navigation)
  map.put("brightness_auto", Res.drawable.brightness_auto)
  map.put("calendar_today", Res.drawable.calendar_today)
  map.put("call_to_action", Res.drawable.call_to_action)
  map.put("category", Res.drawable.category)
  map.put("chat", Res.drawable.chat)
  map.put("chat_bubble", Res.drawable.chat_bubble)
  map.put("check", Res.drawable.check)
  map.put("check_circle", Res.drawable.check_circle)
  map.put("close", Res.drawable.close)
  map.put("cloud_download", Res.drawable.cloud_download)
  map.put("cloud_sync", Res.drawable.cloud_sync)
  map.put("cloud_upload", Res.drawable.cloud_upload)
  map.put("code", Res.drawable.code)
  map.put("comment", Res.drawable.comment)
  map.put("contact_page", Res.drawable.contact_page)
  map.put("contact_support", Res.drawable.contact_support)
  map.put("content_copy", Res.drawable.content_copy)
  map.put("contrast", Res.drawable.contrast)
  map.put("cookie", Res.drawable.cookie)
  map.put("copy_all", Res.drawable.copy_all)
  map.put("dark_mode", Res.drawable.dark_mode)
  map.put("data_object", Res.drawable.data_object)
  map.put("database", Res.drawable.database)
  map.put("date_range", Res.drawable.date_range)
  map.put("delete", Res.drawable.delete)
  map.put("delete_sweep", Res.drawable.delete_sweep)
  map.put("desktop_windows", Res.drawable.desktop_windows)
  map.put("developer_mode", Res.drawable.developer_mode)
  map.put("dns", Res.drawable.dns)
  map.put("done_all", Res.drawable.done_all)
  map.put("download", Res.drawable.download)
  map.put("edit", Res.drawable.edit)
  map.put("error", Res.drawable.error)
  map.put("event", Res.drawable.event)
  map.put("expand_less", Res.drawable.expand_less)
  map.put("expand_more", Res.drawable.expand_more)
  map.put("explore", Res.drawable.explore)
  map.put("favorite", Res.drawable.favorite)
  map.put("favorite_filled", Res.drawable.favorite_filled)
  map.put("filter_alt", Res.drawable.filter_alt)
  map.put("filter_center_focus", Res.drawable.filter_center_focus)
  map.put("filter_list", Res.drawable.filter_list)
  map.put("flag", Res.drawable.flag)
  map.put("folder", Res.drawable.folder)
  map.put("folder_open", Res.drawable.folder_open)
  map.put("font_download", Res.drawable.font_download)
  map.put("format_align_justify", Res.drawable.format_align_justify)
  map.put("format_color_fill", Res.drawable.format_color_fill)
  map.put("format_line_spacing", Res.drawable.format_line_spacing)
  map.put("format_list_bulleted", Res.drawable.format_list_bulleted)
  map.put("format_list_numbered", Res.drawable.format_list_numbered)
  map.put("format_paint", Res.drawable.format_paint)
  map.put("format_paragraph", Res.drawable.format_paragraph)
  map.put("format_size", Res.drawable.format_size)
  map.put("forum", Res.drawable.forum)
  map.put("fullscreen", Res.drawable.fullscreen)
  // The key, the property and the file base name all read function here. Keeping them equal is
  // what lets a name string from elsewhere reach the resource whose path ends in
  // drawable/function.xml.
  map.put("function", Res.drawable.function)
  map.put("gavel", Res.drawable.gavel)
  map.put("graphic_eq", Res.drawable.graphic_eq)
  map.put("group", Res.drawable.group)
  map.put("group_filled", Res.drawable.group_filled)
  map.put("groups", Res.drawable.groups)
  map.put("headphones", Res.drawable.headphones)
  map.put("height", Res.drawable.height)
  map.put("help", Res.drawable.help)
  map.put("high_quality", Res.drawable.high_quality)
  map.put("history", Res.drawable.history)
  map.put("history_filled", Res.drawable.history_filled)
  // home and home_filled go in as two keys. A map built by this collector returns the unsuffixed
  // form for "home" and the other form only for "home_filled".
  map.put("home", Res.drawable.home)
  map.put("home_filled", Res.drawable.home_filled)
  map.put("horizontal_rule", Res.drawable.horizontal_rule)
  map.put("hourglass_top", Res.drawable.hourglass_top)
  map.put("how_to_reg", Res.drawable.how_to_reg)
  map.put("html", Res.drawable.html)
  map.put("image", Res.drawable.image)
  map.put("info", Res.drawable.info)
  // The puts follow the alphabetical order of the properties. Since every key is distinct, the
  // order does not change which entries end up in the map, though a map that keeps insertion order
  // will iterate them in this order. instant_mix is the 101st and final entry.
  map.put("instant_mix", Res.drawable.instant_mix)
}
