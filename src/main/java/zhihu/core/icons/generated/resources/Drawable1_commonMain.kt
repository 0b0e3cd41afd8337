/*
 * Declares a set of icon drawables as Compose Multiplatform DrawableResource values, each an
 * extension property on Res.drawable, plus one internal function that files all of them into a
 * caller's map by bare name. Each resource pairs a "drawable:"-prefixed id with a single
 * ResourceItem that points at one xml file under the shared prefix MD. The properties work alone
 * and in any order, and each builds its object on first read. The collector reads all of them,
 * after which the map and the properties hand out the very same instances. The file-level opt-in
 * covers this file's uses of declarations marked InternalResourceApi.
 */
@file:OptIn(InternalResourceApi::class)

package zhihu.core.icons.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

/**
 * Shared path prefix for every drawable in this file. Being a private const, it stays local to
 * this file and is folded into each string template at compile time. The trailing slash is
 * required. For example, keyboard resolves to
 * "composeResources/zhihu.core.icons.generated.resources/drawable/keyboard.xml". Without the
 * slash, the package directory and "drawable" would run together into one wrong path segment for
 * all 100 entries.
 */
private const val MD = "composeResources/zhihu.core.icons.generated.resources/"

/**
 * The value is built on first read and then cached. Kotlin's lazy uses synchronized initialization
 * by default, so concurrent first reads still yield a single instance. The initializer never uses
 * the Res.drawable receiver, so every access returns the same object. Each property below follows
 * this same pattern.
 */
val Res.drawable.keyboard: DrawableResource by lazy {
      // The id "drawable:<name>" must keep the same <name> as the property, the xml file name and
      // the key passed to put in _collectCommonMainDrawable1Resources. If one of the four is
      // renamed without the others, the name-based lookup and the file path stop matching.
      DrawableResource("drawable:keyboard", setOf(
        ResourceItem(setOf(), "${MD}drawable/keyboard.xml", -1, -1),
      ))
    }

/**
 * Same shape as keyboard. Only the name changes, and it appears four times per icon: in the
 * property, the id, the file name and the map key.
 */
val Res.drawable.keyboard_arrow_down: DrawableResource by lazy {
      // The empty qualifier set means this item has no language, theme or density qualifier, so it
      // is the variant chosen in every environment. The two -1 values give no offset and no size,
      // which makes the reader load the whole xml file at the path instead of a slice of a larger
      // file. Every entry in this file uses these same three values.
      DrawableResource("drawable:keyboard_arrow_down", setOf(
        ResourceItem(setOf(), "${MD}drawable/keyboard_arrow_down.xml", -1, -1),
      ))
    }

/**
 * keyboard_arrow_right sits between keyboard_arrow_down and keyboard_arrow_up because names are
 * compared character by character: after the shared "keyboard_arrow_", 'd' comes before 'r', which
 * comes before 'u'. Each direction is a separate resource with its own file, so code that picks a
 * direction chooses among properties rather than passing a parameter.
 */
val Res.drawable.keyboard_arrow_right: DrawableResource by lazy {
      DrawableResource("drawable:keyboard_arrow_right", setOf(
        ResourceItem(setOf(), "${MD}drawable/keyboard_arrow_right.xml", -1, -1),
      ))
    }

val Res.drawable.keyboard_arrow_up: DrawableResource by lazy {
      // If this constructor call threw, lazy would store no value and would run the initializer
      // again on the next read. A _collectCommonMainDrawable1Resources call interrupted that way
      // would keep the entries it had already put in the map and add none after this one.
      DrawableResource("drawable:keyboard_arrow_up", setOf(
        ResourceItem(setOf(), "${MD}drawable/keyboard_arrow_up.xml", -1, -1),
      ))
    }

val Res.drawable.keyboard_double_arrow_down: DrawableResource by lazy {
      DrawableResource("drawable:keyboard_double_arrow_down", setOf(
        ResourceItem(setOf(), "${MD}drawable/keyboard_double_arrow_down.xml", -1, -1),
      ))
    }

/**
 * This is a top-level extension on the Res.drawable object, resolved at compile time. By Kotlin's
 * rules, a member named language declared on Res.drawable itself would take precedence over this
 * property at every call site. The same holds for every name here, including plain words such as
 * style, tag, title and sort.
 */
val Res.drawable.language: DrawableResource by lazy {
      DrawableResource("drawable:language", setOf(
        ResourceItem(setOf(), "${MD}drawable/language.xml", -1, -1),
      ))
    }

/**
 * It is declared without a visibility modifier, so it is public like every property here, while
 * the collector below is internal. Code outside the module can therefore reach icons only through
 * the properties, not through the name map.
 */
val Res.drawable.last_page: DrawableResource by lazy {
      DrawableResource("drawable:last_page", setOf(
        ResourceItem(setOf(), "${MD}drawable/last_page.xml", -1, -1),
      ))
    }

val Res.drawable.license: DrawableResource by lazy {
      // The "drawable:" prefix keeps this id apart from any resource of another kind that shares
      // the bare name license, whereas the map keys filled below leave the prefix out.
      DrawableResource("drawable:license", setOf(
        ResourceItem(setOf(), "${MD}drawable/license.xml", -1, -1),
      ))
    }

val Res.drawable.light_mode: DrawableResource by lazy {
      DrawableResource("drawable:light_mode", setOf(
        ResourceItem(setOf(), "${MD}drawable/light_mode.xml", -1, -1),
      ))
    }

val Res.drawable.linear_scale: DrawableResource by lazy {
      DrawableResource("drawable:linear_scale", setOf(
        ResourceItem(setOf(), "${MD}drawable/linear_scale.xml", -1, -1),
      ))
    }

val Res.drawable.link_off: DrawableResource by lazy {
      DrawableResource("drawable:link_off", setOf(
        ResourceItem(setOf(), "${MD}drawable/link_off.xml", -1, -1),
      ))
    }

/**
 * lock sorts before lock_open, just as keyboard sorts before keyboard_arrow_down, because a name
 * that is a prefix of another comes first.
 */
val Res.drawable.lock: DrawableResource by lazy {
      DrawableResource("drawable:lock", setOf(
        ResourceItem(setOf(), "${MD}drawable/lock.xml", -1, -1),
      ))
    }

val Res.drawable.lock_open: DrawableResource by lazy {
      // Giving this icon another variant, such as a dark-theme file, means adding a second
      // ResourceItem with its own qualifiers to this set, not declaring a second property. The id
      // and the map key stay the same.
      DrawableResource("drawable:lock_open", setOf(
        ResourceItem(setOf(), "${MD}drawable/lock_open.xml", -1, -1),
      ))
    }

val Res.drawable.login: DrawableResource by lazy {
      DrawableResource("drawable:login", setOf(
        ResourceItem(setOf(), "${MD}drawable/login.xml", -1, -1),
      ))
    }

val Res.drawable.logout: DrawableResource by lazy {
      DrawableResource("drawable:logout", setOf(
        ResourceItem(setOf(), "${MD}drawable/logout.xml", -1, -1),
      ))
    }

val Res.drawable.manage_accounts: DrawableResource by lazy {
      DrawableResource("drawable:manage_accounts", setOf(
        ResourceItem(setOf(), "${MD}drawable/manage_accounts.xml", -1, -1),
      ))
    }

/**
 * The _filled icon is a separate resource with its own id and file, not a state of
 * manage_accounts. Lookups by name match exactly, so "manage_accounts" never returns this one. The
 * same holds for the other _filled pairs here, such as newspaper, thumb_up and thumb_down.
 */
val Res.drawable.manage_accounts_filled: DrawableResource by lazy {
      DrawableResource("drawable:manage_accounts_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/manage_accounts_filled.xml", -1, -1),
      ))
    }

val Res.drawable.manage_history: DrawableResource by lazy {
      DrawableResource("drawable:manage_history", setOf(
        ResourceItem(setOf(), "${MD}drawable/manage_history.xml", -1, -1),
      ))
    }

val Res.drawable.mark_chat_read: DrawableResource by lazy {
      DrawableResource("drawable:mark_chat_read", setOf(
        ResourceItem(setOf(), "${MD}drawable/mark_chat_read.xml", -1, -1),
      ))
    }

val Res.drawable.match_word: DrawableResource by lazy {
      DrawableResource("drawable:match_word", setOf(
        ResourceItem(setOf(), "${MD}drawable/match_word.xml", -1, -1),
      ))
    }

val Res.drawable.memory: DrawableResource by lazy {
      DrawableResource("drawable:memory", setOf(
        ResourceItem(setOf(), "${MD}drawable/memory.xml", -1, -1),
      ))
    }

val Res.drawable.merge: DrawableResource by lazy {
      DrawableResource("drawable:merge", setOf(
        ResourceItem(setOf(), "${MD}drawable/merge.xml", -1, -1),
      ))
    }

val Res.drawable.mood: DrawableResource by lazy {
      DrawableResource("drawable:mood", setOf(
        ResourceItem(setOf(), "${MD}drawable/mood.xml", -1, -1),
      ))
    }

val Res.drawable.more_vert: DrawableResource by lazy {
      DrawableResource("drawable:more_vert", setOf(
        ResourceItem(setOf(), "${MD}drawable/more_vert.xml", -1, -1),
      ))
    }

val Res.drawable.navigation: DrawableResource by lazy {
      DrawableResource("drawable:navigation", setOf(
        ResourceItem(setOf(), "${MD}drawable/navigation.xml", -1, -1),
      ))
    }

val Res.drawable.network_check: DrawableResource by lazy {
      DrawableResource("drawable:network_check", setOf(
        ResourceItem(setOf(), "${MD}drawable/network_check.xml", -1, -1),
      ))
    }

val Res.drawable.newspaper: DrawableResource by lazy {
      DrawableResource("drawable:newspaper", setOf(
        ResourceItem(setOf(), "${MD}drawable/newspaper.xml", -1, -1),
      ))
    }

val Res.drawable.newspaper_filled: DrawableResource by lazy {
      DrawableResource("drawable:newspaper_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/newspaper_filled.xml", -1, -1),
      ))
    }

val Res.drawable.notifications: DrawableResource by lazy {
      DrawableResource("drawable:notifications", setOf(
        ResourceItem(setOf(), "${MD}drawable/notifications.xml", -1, -1),
      ))
    }

val Res.drawable.notifications_unread: DrawableResource by lazy {
      DrawableResource("drawable:notifications_unread", setOf(
        ResourceItem(setOf(), "${MD}drawable/notifications_unread.xml", -1, -1),
      ))
    }

val Res.drawable.opacity: DrawableResource by lazy {
      DrawableResource("drawable:opacity", setOf(
        ResourceItem(setOf(), "${MD}drawable/opacity.xml", -1, -1),
      ))
    }

val Res.drawable.open_in_browser: DrawableResource by lazy {
      DrawableResource("drawable:open_in_browser", setOf(
        ResourceItem(setOf(), "${MD}drawable/open_in_browser.xml", -1, -1),
      ))
    }

val Res.drawable.open_in_new: DrawableResource by lazy {
      DrawableResource("drawable:open_in_new", setOf(
        ResourceItem(setOf(), "${MD}drawable/open_in_new.xml", -1, -1),
      ))
    }

val Res.drawable.paid: DrawableResource by lazy {
      DrawableResource("drawable:paid", setOf(
        ResourceItem(setOf(), "${MD}drawable/paid.xml", -1, -1),
      ))
    }

val Res.drawable.palette: DrawableResource by lazy {
      DrawableResource("drawable:palette", setOf(
        ResourceItem(setOf(), "${MD}drawable/palette.xml", -1, -1),
      ))
    }

val Res.drawable.password: DrawableResource by lazy {
      DrawableResource("drawable:password", setOf(
        ResourceItem(setOf(), "${MD}drawable/password.xml", -1, -1),
      ))
    }

/**
 * Unlike the pairs noted at manage_accounts_filled, pause_circle_filled and pause_filled have no
 * unsuffixed form in this file. The _filled suffix is therefore part of the only name under which
 * each can be found, and a lookup by "pause" or "pause_circle" returns neither.
 */
val Res.drawable.pause_circle_filled: DrawableResource by lazy {
      DrawableResource("drawable:pause_circle_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/pause_circle_filled.xml", -1, -1),
      ))
    }

val Res.drawable.pause_filled: DrawableResource by lazy {
      DrawableResource("drawable:pause_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/pause_filled.xml", -1, -1),
      ))
    }

val Res.drawable.person: DrawableResource by lazy {
      DrawableResource("drawable:person", setOf(
        ResourceItem(setOf(), "${MD}drawable/person.xml", -1, -1),
      ))
    }

val Res.drawable.person_add: DrawableResource by lazy {
      DrawableResource("drawable:person_add", setOf(
        ResourceItem(setOf(), "${MD}drawable/person_add.xml", -1, -1),
      ))
    }

val Res.drawable.person_off: DrawableResource by lazy {
      DrawableResource("drawable:person_off", setOf(
        ResourceItem(setOf(), "${MD}drawable/person_off.xml", -1, -1),
      ))
    }

val Res.drawable.person_remove: DrawableResource by lazy {
      DrawableResource("drawable:person_remove", setOf(
        ResourceItem(setOf(), "${MD}drawable/person_remove.xml", -1, -1),
      ))
    }

val Res.drawable.photo_camera: DrawableResource by lazy {
      DrawableResource("drawable:photo_camera", setOf(
        ResourceItem(setOf(), "${MD}drawable/photo_camera.xml", -1, -1),
      ))
    }

val Res.drawable.picture_as_pdf: DrawableResource by lazy {
      DrawableResource("drawable:picture_as_pdf", setOf(
        ResourceItem(setOf(), "${MD}drawable/picture_as_pdf.xml", -1, -1),
      ))
    }

/**
 * This icon also exists here only in its _filled form, as do skip_next_filled,
 * skip_previous_filled and stop_filled. Dropping the suffix means renaming the property, the id,
 * the file path and the map key together.
 */
val Res.drawable.play_arrow_filled: DrawableResource by lazy {
      DrawableResource("drawable:play_arrow_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/play_arrow_filled.xml", -1, -1),
      ))
    }

val Res.drawable.playlist_remove: DrawableResource by lazy {
      DrawableResource("drawable:playlist_remove", setOf(
        ResourceItem(setOf(), "${MD}drawable/playlist_remove.xml", -1, -1),
      ))
    }

val Res.drawable.power_settings_new: DrawableResource by lazy {
      DrawableResource("drawable:power_settings_new", setOf(
        ResourceItem(setOf(), "${MD}drawable/power_settings_new.xml", -1, -1),
      ))
    }

val Res.drawable.psychology: DrawableResource by lazy {
      DrawableResource("drawable:psychology", setOf(
        ResourceItem(setOf(), "${MD}drawable/psychology.xml", -1, -1),
      ))
    }

val Res.drawable.qr_code_scanner: DrawableResource by lazy {
      DrawableResource("drawable:qr_code_scanner", setOf(
        ResourceItem(setOf(), "${MD}drawable/qr_code_scanner.xml", -1, -1),
      ))
    }

val Res.drawable.queue_music: DrawableResource by lazy {
      DrawableResource("drawable:queue_music", setOf(
        ResourceItem(setOf(), "${MD}drawable/queue_music.xml", -1, -1),
      ))
    }

val Res.drawable.record_voice_over: DrawableResource by lazy {
      DrawableResource("drawable:record_voice_over", setOf(
        ResourceItem(setOf(), "${MD}drawable/record_voice_over.xml", -1, -1),
      ))
    }

val Res.drawable.refresh: DrawableResource by lazy {
      DrawableResource("drawable:refresh", setOf(
        ResourceItem(setOf(), "${MD}drawable/refresh.xml", -1, -1),
      ))
    }

val Res.drawable.reply: DrawableResource by lazy {
      DrawableResource("drawable:reply", setOf(
        ResourceItem(setOf(), "${MD}drawable/reply.xml", -1, -1),
      ))
    }

val Res.drawable.rocket_launch: DrawableResource by lazy {
      DrawableResource("drawable:rocket_launch", setOf(
        ResourceItem(setOf(), "${MD}drawable/rocket_launch.xml", -1, -1),
      ))
    }

val Res.drawable.rounded_corner: DrawableResource by lazy {
      DrawableResource("drawable:rounded_corner", setOf(
        ResourceItem(setOf(), "${MD}drawable/rounded_corner.xml", -1, -1),
      ))
    }

val Res.drawable.save: DrawableResource by lazy {
      DrawableResource("drawable:save", setOf(
        ResourceItem(setOf(), "${MD}drawable/save.xml", -1, -1),
      ))
    }

val Res.drawable.schedule: DrawableResource by lazy {
      DrawableResource("drawable:schedule", setOf(
        ResourceItem(setOf(), "${MD}drawable/schedule.xml", -1, -1),
      ))
    }

val Res.drawable.school: DrawableResource by lazy {
      DrawableResource("drawable:school", setOf(
        ResourceItem(setOf(), "${MD}drawable/school.xml", -1, -1),
      ))
    }

val Res.drawable.science: DrawableResource by lazy {
      DrawableResource("drawable:science", setOf(
        ResourceItem(setOf(), "${MD}drawable/science.xml", -1, -1),
      ))
    }

val Res.drawable.search: DrawableResource by lazy {
      DrawableResource("drawable:search", setOf(
        ResourceItem(setOf(), "${MD}drawable/search.xml", -1, -1),
      ))
    }

val Res.drawable.send: DrawableResource by lazy {
      DrawableResource("drawable:send", setOf(
        ResourceItem(setOf(), "${MD}drawable/send.xml", -1, -1),
      ))
    }

val Res.drawable.sentiment_satisfied: DrawableResource by lazy {
      DrawableResource("drawable:sentiment_satisfied", setOf(
        ResourceItem(setOf(), "${MD}drawable/sentiment_satisfied.xml", -1, -1),
      ))
    }

val Res.drawable.settings: DrawableResource by lazy {
      DrawableResource("drawable:settings", setOf(
        ResourceItem(setOf(), "${MD}drawable/settings.xml", -1, -1),
      ))
    }

val Res.drawable.share: DrawableResource by lazy {
      DrawableResource("drawable:share", setOf(
        ResourceItem(setOf(), "${MD}drawable/share.xml", -1, -1),
      ))
    }

val Res.drawable.short_text: DrawableResource by lazy {
      DrawableResource("drawable:short_text", setOf(
        ResourceItem(setOf(), "${MD}drawable/short_text.xml", -1, -1),
      ))
    }

val Res.drawable.shuffle: DrawableResource by lazy {
      DrawableResource("drawable:shuffle", setOf(
        ResourceItem(setOf(), "${MD}drawable/shuffle.xml", -1, -1),
      ))
    }

val Res.drawable.skip_next_filled: DrawableResource by lazy {
      DrawableResource("drawable:skip_next_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/skip_next_filled.xml", -1, -1),
      ))
    }

val Res.drawable.skip_previous_filled: DrawableResource by lazy {
      DrawableResource("drawable:skip_previous_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/skip_previous_filled.xml", -1, -1),
      ))
    }

val Res.drawable.smart_button: DrawableResource by lazy {
      DrawableResource("drawable:smart_button", setOf(
        ResourceItem(setOf(), "${MD}drawable/smart_button.xml", -1, -1),
      ))
    }

val Res.drawable.smart_toy: DrawableResource by lazy {
      DrawableResource("drawable:smart_toy", setOf(
        ResourceItem(setOf(), "${MD}drawable/smart_toy.xml", -1, -1),
      ))
    }

/**
 * smartphone comes after smart_button and smart_toy because the order compares character codes:
 * '_' is 0x5F and 'p' is 0x70, so "smart_" sorts before "smartp". A new name must be placed by the
 * same rule to keep the sequence described at view_headline.
 */
val Res.drawable.smartphone: DrawableResource by lazy {
      DrawableResource("drawable:smartphone", setOf(
        ResourceItem(setOf(), "${MD}drawable/smartphone.xml", -1, -1),
      ))
    }

val Res.drawable.sms: DrawableResource by lazy {
      DrawableResource("drawable:sms", setOf(
        ResourceItem(setOf(), "${MD}drawable/sms.xml", -1, -1),
      ))
    }

val Res.drawable.sort: DrawableResource by lazy {
      DrawableResource("drawable:sort", setOf(
        ResourceItem(setOf(), "${MD}drawable/sort.xml", -1, -1),
      ))
    }

val Res.drawable.speed: DrawableResource by lazy {
      DrawableResource("drawable:speed", setOf(
        ResourceItem(setOf(), "${MD}drawable/speed.xml", -1, -1),
      ))
    }

val Res.drawable.stop_filled: DrawableResource by lazy {
      DrawableResource("drawable:stop_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/stop_filled.xml", -1, -1),
      ))
    }

val Res.drawable.style: DrawableResource by lazy {
      DrawableResource("drawable:style", setOf(
        ResourceItem(setOf(), "${MD}drawable/style.xml", -1, -1),
      ))
    }

val Res.drawable.subject: DrawableResource by lazy {
      DrawableResource("drawable:subject", setOf(
        ResourceItem(setOf(), "${MD}drawable/subject.xml", -1, -1),
      ))
    }

/**
 * The file name and the map key reuse the abbreviated suffix exactly, so writing "horizontal" in
 * any one of the four places would point at a different file or key than the others.
 */
val Res.drawable.swap_horiz: DrawableResource by lazy {
      DrawableResource("drawable:swap_horiz", setOf(
        ResourceItem(setOf(), "${MD}drawable/swap_horiz.xml", -1, -1),
      ))
    }

val Res.drawable.swap_vert: DrawableResource by lazy {
      DrawableResource("drawable:swap_vert", setOf(
        ResourceItem(setOf(), "${MD}drawable/swap_vert.xml", -1, -1),
      ))
    }

/**
 * Lookups match whole keys, so "swipe" returns only this resource and never swipe_left or
 * swipe_vertical, even though both begin with the same text.
 */
val Res.drawable.swipe: DrawableResource by lazy {
      DrawableResource("drawable:swipe", setOf(
        ResourceItem(setOf(), "${MD}drawable/swipe.xml", -1, -1),
      ))
    }

val Res.drawable.swipe_left: DrawableResource by lazy {
      DrawableResource("drawable:swipe_left", setOf(
        ResourceItem(setOf(), "${MD}drawable/swipe_left.xml", -1, -1),
      ))
    }

val Res.drawable.swipe_vertical: DrawableResource by lazy {
      DrawableResource("drawable:swipe_vertical", setOf(
        ResourceItem(setOf(), "${MD}drawable/swipe_vertical.xml", -1, -1),
      ))
    }

val Res.drawable.switch_account: DrawableResource by lazy {
      DrawableResource("drawable:switch_account", setOf(
        ResourceItem(setOf(), "${MD}drawable/switch_account.xml", -1, -1),
      ))
    }

val Res.drawable.tag: DrawableResource by lazy {
      DrawableResource("drawable:tag", setOf(
        ResourceItem(setOf(), "${MD}drawable/tag.xml", -1, -1),
      ))
    }

val Res.drawable.text_increase: DrawableResource by lazy {
      DrawableResource("drawable:text_increase", setOf(
        ResourceItem(setOf(), "${MD}drawable/text_increase.xml", -1, -1),
      ))
    }

val Res.drawable.text_snippet: DrawableResource by lazy {
      DrawableResource("drawable:text_snippet", setOf(
        ResourceItem(setOf(), "${MD}drawable/text_snippet.xml", -1, -1),
      ))
    }

/**
 * The sorted sequence here is thumb_down, thumb_down_filled, thumb_up, thumb_up_filled: a prefix
 * comes before its extensions, and 'd' sorts before 'u'.
 */
val Res.drawable.thumb_down: DrawableResource by lazy {
      DrawableResource("drawable:thumb_down", setOf(
        ResourceItem(setOf(), "${MD}drawable/thumb_down.xml", -1, -1),
      ))
    }

val Res.drawable.thumb_down_filled: DrawableResource by lazy {
      DrawableResource("drawable:thumb_down_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/thumb_down_filled.xml", -1, -1),
      ))
    }

val Res.drawable.thumb_up: DrawableResource by lazy {
      DrawableResource("drawable:thumb_up", setOf(
        ResourceItem(setOf(), "${MD}drawable/thumb_up.xml", -1, -1),
      ))
    }

val Res.drawable.thumb_up_filled: DrawableResource by lazy {
      DrawableResource("drawable:thumb_up_filled", setOf(
        ResourceItem(setOf(), "${MD}drawable/thumb_up_filled.xml", -1, -1),
      ))
    }

val Res.drawable.timer: DrawableResource by lazy {
      DrawableResource("drawable:timer", setOf(
        ResourceItem(setOf(), "${MD}drawable/timer.xml", -1, -1),
      ))
    }

val Res.drawable.title: DrawableResource by lazy {
      DrawableResource("drawable:title", setOf(
        ResourceItem(setOf(), "${MD}drawable/title.xml", -1, -1),
      ))
    }

val Res.drawable.toc: DrawableResource by lazy {
      DrawableResource("drawable:toc", setOf(
        ResourceItem(setOf(), "${MD}drawable/toc.xml", -1, -1),
      ))
    }

val Res.drawable.touch_app: DrawableResource by lazy {
      DrawableResource("drawable:touch_app", setOf(
        ResourceItem(setOf(), "${MD}drawable/touch_app.xml", -1, -1),
      ))
    }

val Res.drawable.tune: DrawableResource by lazy {
      DrawableResource("drawable:tune", setOf(
        ResourceItem(setOf(), "${MD}drawable/tune.xml", -1, -1),
      ))
    }

val Res.drawable.vertical_align_top: DrawableResource by lazy {
      DrawableResource("drawable:vertical_align_top", setOf(
        ResourceItem(setOf(), "${MD}drawable/vertical_align_top.xml", -1, -1),
      ))
    }

val Res.drawable.vertical_split: DrawableResource by lazy {
      DrawableResource("drawable:vertical_split", setOf(
        ResourceItem(setOf(), "${MD}drawable/vertical_split.xml", -1, -1),
      ))
    }

val Res.drawable.view_agenda: DrawableResource by lazy {
      DrawableResource("drawable:view_agenda", setOf(
        ResourceItem(setOf(), "${MD}drawable/view_agenda.xml", -1, -1),
      ))
    }

val Res.drawable.view_day: DrawableResource by lazy {
      DrawableResource("drawable:view_day", setOf(
        ResourceItem(setOf(), "${MD}drawable/view_day.xml", -1, -1),
      ))
    }

/**
 * Properties in this file, and the put calls that register them, run in alphabetical order from
 * keyboard to view_headline. That order affects nothing unless the caller's map keeps insertion
 * order, as Kotlin's default mutableMapOf does. In that case the entries iterate in this sequence.
 */
val Res.drawable.view_headline: DrawableResource by lazy {
      DrawableResource("drawable:view_headline", setOf(
        ResourceItem(setOf(), "${MD}drawable/view_headline.xml", -1, -1),
      ))
    }

/**
 * Copies every drawable declared in this file into the caller's map, keyed by the bare name
 * without the "drawable:" prefix. So "keyboard" maps to the resource whose id is
 * "drawable:keyboard". The map is neither cleared nor checked first. put overwrites any existing
 * entry with the same key and leaves other keys alone, so if two calls supply one name, the later
 * call wins. On an empty map, one call adds exactly 100 entries. Callers must opt in to
 * InternalResourceApi.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable1Resources(map: MutableMap<String, DrawableResource>) {
  // Reading Res.drawable.keyboard here runs its lazy initializer. One call to this function
  // therefore builds all 100 DrawableResource objects up front instead of on first use. Later
  // reads of the property return the same cached instance that was stored in the map.
  map.put("keyboard", Res.drawable.keyboard)
  // Each key is a string literal written separately from the property it stores. A key typed
  // differently from the property name still compiles and files the resource under that wrong key,
  // because nothing here checks the two against each other.
  map.put("keyboard_arrow_down", Res.drawable.keyboard_arrow_down)
  map.put("keyboard_arrow_right", Res.drawable.keyboard_arrow_right)
  map.put("keyboard_arrow_up", Res.drawable.keyboard_arrow_up)
  map.put("keyboard_double_arrow_down", Res.drawable.keyboard_double_arrow_down)
  // put returns the value it replaced, or null, and every line here discards that result. An
  // overwrite of an earlier "language" entry from another source therefore leaves no trace.
  map.put("language", Res.drawable.language)
  map.put("last_page", Res.drawable.last_page)
  map.put("license", Res.drawable.license)
  map.put("light_mode", Res.drawable.light_mode)
  map.put("linear_scale", Res.drawable.linear_scale)
  map.put("link_off", Res.drawable.link_off)
  map.put("lock", Res.drawable.lock)
  map.put("lock_open", Res.drawable.lock_open)
  map.put("login", Res.drawable.login)
  map.put("logout", Res.drawable.logout)
  map.put("manage_accounts", Res.drawable.manage_accounts)
  map.put("manage_accounts_filled", Res.drawable.manage_accounts_filled)
  map.put("manage_history", Res.drawable.manage_history)
  map.put("mark_chat_read", Res.drawable.mark_chat_read)
  map.put("match_word", Res.drawable.match_word)
  map.put("memory", Res.drawable.memory)
  map.put("merge", Res.drawable.merge)
  map.put("mood", Res.drawable.mood)
  map.put("more_vert", Res.drawable.more_vert)
  map.put("navigation", Res.drawable.navigation)
  map.put("network_check", Res.drawable.network_check)
  map.put("newspaper", Res.drawable.newspaper)
  map.put("newspaper_filled", Res.drawable.newspaper_filled)
  map.put("notifications", Res.drawable.notifications)
  map.put("notifications_unread", Res.drawable.notifications_unread)
  map.put("opacity", Res.drawable.opacity)
  map.put("open_in_browser", Res.drawable.open_in_browser)
  map.put("open_in_new", Res.drawable.open_in_new)
  map.put("paid", Res.drawable.paid)
  map.put("palette", Res.drawable.palette)
  map.put("password", Res.drawable.password)
  map.put("pause_circle_filled", Res.drawable.pause_circle_filled)
  map.put("pause_filled", Res.drawable.pause_filled)
  map.put("person", Res.drawable.person)
  map.put("person_add", Res.drawable.person_add)
  map.put("person_off", Res.drawable.person_off)
  map.put("person_remove", Res.drawable.person_remove)
  map.put("photo_camera", Res.drawable.photo_camera)
  map.put("picture_as_pdf", Res.drawable.picture_as_pdf)
  map.put("play_arrow_filled", Res.drawable.play_arrow_filled)
  map.put("playlist_remove", Res.drawable.playlist_remove)
  map.put("power_settings_new", Res.drawable.power_settings_new)
  map.put("psychology", Res.drawable.psychology)
  map.put("qr_code_scanner", Res.drawable.qr_code_scanner)
  map.put("queue_music", Res.drawable.queue_music)
  map.put("record_voice_over", Res.drawable.record_voice_over)
  map.put("refresh", Res.drawable.refresh)
  map.put("reply", Res.drawable.reply)
  map.put("rocket_launch", Res.drawable.rocket_launch)
  map.put("rounded_corner", Res.drawable.rounded_corner)
  map.put("save", Res.drawable.save)
  map.put("schedule", Res.drawable.schedule)
  map.put("school", Res.drawable.school)
  map.put("science", Res.drawable.science)
  map.put("search", Res.drawable.search)
  map.put("send", Res.drawable.send)
  map.put("sentiment_satisfied", Res.drawable.sentiment_satisfied)
  // This function takes no lock. How the map behaves if another thread reads it during filling
  // depends only on the map the caller passed in, while each property's own first read is still
  // guarded by lazy.
  map.put("settings", Res.drawable.settings)
  map.put("share", Res.drawable.share)
  map.put("short_text", Res.drawable.short_text)
  map.put("shuffle", Res.drawable.shuffle)
  map.put("skip_next_filled", Res.drawable.skip_next_filled)
  map.put("skip_previous_filled", Res.drawable.skip_previous_filled)
  map.put("smart_button", Res.drawable.smart_button)
  map.put("smart_toy", Res.drawable.smart_toy)
  map.put("smartphone", Res.drawable.smartphone)
  map.put("sms", Res.drawable.sms)
  map.put("sort", Res.drawable.sort)
  map.put("speed", Res.drawable.speed)
  map.put("stop_filled", Res.drawable.stop_filled)
  map.put("style", Res.drawable.style)
  map.put("subject", Res.drawable.subject)
  map.put("swap_horiz", Res.drawable.swap_horiz)
  map.put("swap_vert", Res.drawable.swap_vert)
  map.put("swipe", Res.drawable.swipe)
  map.put("swipe_left", Res.drawable.swipe_left)
  map.put("swipe_vertical", Res.drawable.swipe_vertical)
  map.put("switch_account", Res.drawable.switch_account)
  map.put("tag", Res.drawable.tag)
  map.put("text_increase", Res.drawable.text_increase)
  map.put("text_snippet", Res.drawable.text_snippet)
  map.put("thumb_down", Res.drawable.thumb_down)
  map.put("thumb_down_filled", Res.drawable.thumb_down_filled)
  map.put("thumb_up", Res.drawable.thumb_up)
  map.put("thumb_up_filled", Res.drawable.thumb_up_filled)
  map.put("timer", Res.drawable.timer)
  map.put("title", Res.drawable.title)
  map.put("toc", Res.drawable.toc)
  map.put("touch_app", Res.drawable.touch_app)
  map.put("tune", Res.drawable.tune)
  map.put("vertical_align_top", Res.drawable.vertical_align_top)
  map.put("vertical_split", Res.drawable.vertical_split)
  map.put("view_agenda", Res.drawable.view_agenda)
  // Reordering these lines changes only insertion order, which shows up only when an
  // insertion-ordered map is iterated. The set of keys and values stays the same.
  map.put("view_day", Res.drawable.view_day)
  // A property declared above but missing from this list still works through Res.drawable.<name>,
  // but it cannot be found by name through the filled map. Add every new property here as well.
  map.put("view_headline", Res.drawable.view_headline)
}
