/*
 * Draws the comment sheet: a top-level list, a single thread's replies, the input bar, and emoji
 * and picture handling. CommentScreen holds the state shared by everything below it: which
 * comment's thread is open, which comment a reply targets, and which one awaits deletion. It
 * chooses between a RootCommentViewModel keyed by content and order and a ChildCommentViewModel
 * keyed by the open thread. Emoji stickers are fetched once and provided through a composition
 * local, so every CommentText can swap placeholders for pictures. Comment renders one entry with
 * its delete dialog, and commentBody splits comment HTML into text and picture URLs.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.fleeksoft.ksoup.Ksoup
import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.navigation.CommentHolder
import com.github.zenvonia.zhihu.navigation.NavDestination
import com.github.zenvonia.zhihu.platform.rememberExternalUrlOpener
import com.github.zenvonia.zhihu.platform.rememberImageGalleryOpener
import com.github.zenvonia.zhihu.platform.rememberImageSaver
import com.github.zenvonia.zhihu.platform.rememberImageSharer
import com.github.zenvonia.zhihu.reading.ReadingCommentOrder
import com.github.zenvonia.zhihu.viewmodel.CommentItem
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.comment.BaseCommentViewModel
import com.github.zenvonia.zhihu.viewmodel.comment.ChildCommentViewModel
import com.github.zenvonia.zhihu.viewmodel.comment.RootCommentViewModel
import com.github.zenvonia.zhihu.viewmodel.comment.fetchCommentStickers
import com.github.zenvonia.zhihu.viewmodel.formatArticleDateTime
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The emoji comments may use: each one's placeholder text and the inline picture drawn for it.
 */
internal class CommentEmojiSet(
    val emojis: List<CommentEmoji>,
    val inlineContent: Map<String, InlineTextContent>,
)

/**
 * The default is an empty set, so text drawn outside the provider shows emoji placeholders as
 * plain text.
 */
private val LocalCommentEmojis = staticCompositionLocalOf { CommentEmojiSet(emptyList(), emptyMap()) }

/**
 * The comments of [content] in a bottom sheet, shown while [show] is true: an answer or article
 * ([com.github.zenvonia.zhihu.navigation.Article]), one paragraph of it
 * ([com.github.zenvonia.zhihu.navigation.SegmentCommentHolder]) or one comment's thread
 * ([CommentHolder]).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommentScreenComponent(show: Boolean, onDismiss: () -> Unit, content: NavDestination) {
    // Returning early when hidden drops the sheet and its remembered state. Each showing therefore
    // starts with no open thread, no reply target and an empty draft.
    if (!show) return
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // Bounds the sheet's height so that the weighted list inside has a finite space to fill.
        CommentScreen(content, Modifier.fillMaxHeight(0.9f))
    }
}

/**
 * Lists the comments of [content] by heat or by time; a comment opens its replies (tap or swipe),
 * where a tap or swipe on a reply answers it. The bar at the bottom posts a comment or reply, with
 * emoji; one's own comments can be deleted. A [CommentHolder] opens straight in its comment's
 * replies.
 */
@Composable
fun CommentScreen(content: NavDestination, modifier: Modifier = Modifier) {
    val environment = rememberZhihuApiEnvironment(authenticated = true)
    val scope = rememberCoroutineScope()
    // A thread holder's comments still belong to its article, so the top-level list and the order
    // chips use the article.
    val rootContent = (content as? CommentHolder)?.article ?: content
    var order by remember { mutableStateOf(ReadingCommentOrder.Score) }
    // Order is part of the key, so each order gets its own view model, and switching back reuses
    // it.
    val rootViewModel: RootCommentViewModel =
        viewModel(key = "comments:$rootContent:$order") { RootCommentViewModel(rootContent, order) }
    var activeCommentItem by remember { mutableStateOf<CommentItem?>(null) }
    // These are kept as MutableState objects rather than delegated vars so they can be handed to
    // Comment and CommentRowContent, which write them directly.
    val replyToComment = remember { mutableStateOf<CommentItem?>(null) }
    val commentPendingDeletion = remember { mutableStateOf<CommentItem?>(null) }
    val deleteCommentError = remember { mutableStateOf<String?>(null) }
    val commentFieldValue = remember { mutableStateOf(TextFieldValue("")) }
    var sendError by remember { mutableStateOf<String?>(null) }
    var showEmojis by remember { mutableStateOf(false) }
    var emojiSet by remember { mutableStateOf(CommentEmojiSet(emptyList(), emptyMap())) }

    // Until the stickers arrive, the emoji panel is empty and placeholders draw as text.
    LaunchedEffect(Unit) { emojiSet = commentEmojiSet(environment) }
    // An order shown again is read again, with what was posted or deleted under the other.
    LaunchedEffect(rootViewModel) { rootViewModel.refresh(environment) }
    // A comment opened by its id shows its thread once the comment is read.
    LaunchedEffect(content) {
        if (content is CommentHolder) {
            // A throwaway ChildCommentViewModel reads only the thread's head comment. If that
            // returns null, the sheet stays on the top-level list.
            ChildCommentViewModel(content).loadRootComment(environment)?.let { activeCommentItem = CommentItem(it, content) }
        }
    }
    val active = activeCommentItem
    // The open thread is the active comment's click target when that target is a CommentHolder.
    // Any other target keeps the top-level list.
    val holder = active?.clickTarget as? CommentHolder
    val childViewModel: ChildCommentViewModel? = holder?.let {
        viewModel(key = "replies:$it") { ChildCommentViewModel(it) }
    }
    // Only loads an empty thread; a thread view model kept from an earlier opening keeps its
    // replies.
    LaunchedEffect(childViewModel) {
        if (childViewModel != null && childViewModel.allData.isEmpty()) childViewModel.loadMore(environment)
    }
    // Paging, posting and refreshing below all go to the thread when one is open, and to the top
    // level otherwise.
    val listViewModel: BaseCommentViewModel = childViewModel ?: rootViewModel
    // Opening a thread clears any reply target, so a reply cannot land in a thread other than the
    // one shown.
    val onChildCommentClick: (CommentItem) -> Unit = { item ->
        replyToComment.value = null
        activeCommentItem = item
    }

    CompositionLocalProvider(LocalCommentEmojis provides emojiSet) {
        Column(modifier.fillMaxWidth().imePadding()) {
            // The order chips appear only on the top level. A thread shows a back button instead,
            // which also drops the reply target.
            if (active == null || holder == null) {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("评论", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    ReadingCommentOrder.entries.forEach { option ->
                        FilterChip(
                            selected = order == option,
                            onClick = { order = option },
                            label = { Text(option.displayName) },
                            modifier = Modifier.padding(start = 8.dp).testTag("comment_order_${option.apiValue}"),
                        )
                    }
                }
            } else {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = {
                        activeCommentItem = null
                        replyToComment.value = null
                    }) { Icon(AppIcons.ArrowBack, "返回") }
                    Text("回复", style = MaterialTheme.typography.titleMedium)
                }
            }
            HorizontalDivider()
            LazyColumn(Modifier.weight(1f).fillMaxWidth().testTag("comment_list")) {
                if (active != null && holder != null) {
                    // Keyed by comment id, so opening another thread gives a fresh row. It uses
                    // rootViewModel because the head comment belongs to the top-level list.
                    // Tapping it clears replyToComment, which makes the send button answer the
                    // head comment.
                    item(key = "active_${active.item.id}") {
                        // The thread's own comment: its replies are the list below, and a tap
                        // answers it.
                        Comment(
                            viewModel = rootViewModel,
                            paginationEnvironment = environment,
                            activeCommentItem = active,
                            commentPendingDeletion = commentPendingDeletion,
                            deleteCommentError = deleteCommentError,
                            commentItem = active,
                            paginate = true,
                            onChildCommentClick = { replyToComment.value = null },
                        )
                        HorizontalDivider()
                    }
                }
                val items = listViewModel.allData
                // LazyColumn keys must be unique, so allData may hold each comment id only once.
                // Rows inside a thread get the thread's holder as their root content.
                itemsIndexed(items, key = { _, comment -> comment.id }) { index, _ ->
                    CommentRowContent(
                        items = items,
                        viewModel = listViewModel,
                        rootContent = holder ?: rootContent,
                        activeCommentItem = active,
                        onChildCommentClick = onChildCommentClick,
                        replyToComment = replyToComment,
                        paginationEnvironment = environment,
                        commentPendingDeletion = commentPendingDeletion,
                        deleteCommentError = deleteCommentError,
                        index = index,
                    )
                }
                item(key = "footer") {
                    // Composing the footer means the list end is in view. The flow loads while
                    // isEnd is false, and the items.size key restarts the effect after each page,
                    // so pages keep loading while the footer stays visible.
                    LaunchedEffect(listViewModel, items.size) {
                        snapshotFlow { listViewModel.isEnd }.collect { if (!it) listViewModel.loadMore(environment) }
                    }
                    Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                        // Loading takes precedence over an error. The empty text appears only once
                        // the list is known to be complete.
                        when {
                            listViewModel.isLoading -> CircularProgressIndicator(Modifier.size(24.dp))
                            listViewModel.errorMessage != null -> Text(listViewModel.errorMessage ?: "")
                            items.isEmpty() && listViewModel.isEnd -> Text(if (active == null) "还没有评论" else "还没有回复")
                        }
                    }
                }
            }
            HorizontalDivider()
            // Shown only for a reply picked from the list. A reply to the thread's head comment is
            // implied and has no bar.
            replyToComment.value?.let { target ->
                Row(Modifier.fillMaxWidth().padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "回复 ${target.item.author?.name ?: ""}",
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.bodySmall,
                    )
                    IconButton(onClick = { replyToComment.value = null }) { Icon(AppIcons.Close, "取消回复") }
                }
            }
            sendError?.let { Text(it, Modifier.padding(horizontal = 16.dp), color = MaterialTheme.colorScheme.error) }
            // Any edit clears the send error, whether typed or made by inserting an emoji.
            val onCommentInputChange: (String) -> Unit = { sendError = null }
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { showEmojis = !showEmojis }) { Icon(AppIcons.Mood, "表情") }
                OutlinedTextField(
                    value = commentFieldValue.value,
                    onValueChange = {
                        commentFieldValue.value = it
                        onCommentInputChange(it.text)
                    },
                    modifier = Modifier.weight(1f).testTag("comment_input"),
                    placeholder = { Text(if (active == null) "写评论" else "写回复") },
                    maxLines = 4,
                )
                // Read at composition, so the send button's state and the posted text follow the
                // draft as of the last recomposition.
                val text = commentFieldValue.value.text
                // The reply target is the picked comment if there is one, else the head comment
                // when a thread is open. With neither, a top-level comment is posted.
                IconButton(
                    enabled = text.isNotBlank(),
                    modifier = Modifier.testTag("comment_send"),
                    onClick = {
                        val replyTo = replyToComment.value ?: active?.takeIf { holder != null }
                        scope.launch {
                            // On success the draft, reply target and emoji panel are cleared and
                            // the list is read again. A reply also refreshes the top level, whose
                            // rows show reply counts and previews. On failure the draft stays for
                            // another try.
                            if (listViewModel.submitComment(environment, text, replyTo?.item?.id)) {
                                commentFieldValue.value = TextFieldValue("")
                                replyToComment.value = null
                                showEmojis = false
                                listViewModel.refresh(environment)
                                if (listViewModel !== rootViewModel) rootViewModel.refresh(environment)
                            } else {
                                sendError = "发送失败"
                            }
                        }
                    },
                ) { Icon(AppIcons.Send, "发送") }
            }
            if (showEmojis) {
                FlowRow(
                    Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Each emoji inserts through EmojiInsertAction, which gets the shared field
                    // state and the same change callback as typing.
                    emojiSet.emojis.forEach { emoji ->
                        Box(
                            Modifier.clip(MaterialTheme.shapes.small)
                                .clickable(onClick = EmojiInsertAction(emoji, onCommentInputChange, commentFieldValue))
                                .padding(4.dp)
                                .testTag("emoji_${emoji.placeholder}"),
                        ) { EmojiInlineText(emoji, emojiSet.inlineContent) }
                    }
                }
            }
        }
    }

    // Any Comment whose deletion fails sets this, and a single dialog serves them all.
    deleteCommentError.value?.let { message ->
        AlertDialog(
            onDismissRequest = { deleteCommentError.value = null },
            title = { Text("删除失败") },
            text = { Text(message) },
            confirmButton = { TextButton(onClick = { deleteCommentError.value = null }) { Text("确定") } },
        )
    }
}

/** The emoji stickers as [CommentEmoji]s, each drawn inline from its picture. */
private suspend fun commentEmojiSet(environment: ZhihuApiEnvironment): CommentEmojiSet {
    // Stickers without a placeholder are dropped, since no comment text could refer to them.
    val stickers = environment.fetchCommentStickers().filter { it.placeholder.isNotEmpty() }
    // The inline key is built from the sticker id exactly as in the map below, so each placeholder
    // finds its picture.
    val emojis = stickers.map { CommentEmoji(placeholder = it.placeholder, inlineKey = "emoji_${it.id}") }
    val inlineContent = stickers.associate { sticker ->
        "emoji_${sticker.id}" to InlineTextContent(Placeholder(1.2.em, 1.2.em, PlaceholderVerticalAlign.Center)) {
            AsyncImage(model = sticker.staticImageUrl, contentDescription = sticker.placeholder)
        }
    }
    return CommentEmojiSet(emojis, inlineContent)
}

/**
 * One comment: author, text with emoji, pictures (tap opens, long press offers
 * [CommentImageMenuAction]s), time and likes, a delete button on one's own. A tap goes to
 * [onChildCommentClick]. Unless [paginate] (the comment heads its thread, whose replies are listed
 * below it), its first replies show beneath it with a link to all of them.
 */
@Composable
fun Comment(
    viewModel: BaseCommentViewModel,
    paginationEnvironment: ZhihuApiEnvironment,
    activeCommentItem: CommentItem?,
    commentPendingDeletion: MutableState<CommentItem?>,
    deleteCommentError: MutableState<String?>,
    commentItem: CommentItem,
    modifier: Modifier = Modifier,
    paginate: Boolean = false,
    onChildCommentClick: (CommentItem) -> Unit,
) {
    val comment = commentItem.item
    // The parse is remembered per content string, so recompositions do not parse the HTML again.
    val body = remember(comment.content) { commentBody(comment.content) }
    Column(
        modifier.fillMaxWidth()
            .clickable { onChildCommentClick(commentItem) }
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            val avatar = comment.author?.avatarUrl
            if (!avatar.isNullOrEmpty()) {
                AsyncImage(model = avatar, contentDescription = null, modifier = Modifier.size(28.dp).clip(CircleShape))
            } else {
                Box(Modifier.size(28.dp).clip(CircleShape).background(Color.LightGray))
            }
            Spacer(Modifier.width(8.dp))
            Text(comment.author?.name ?: "", fontWeight = FontWeight.Bold, fontSize = 14.sp)
            comment.replyToAuthor?.let {
                Text(" 回复 ", fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(it.name, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            }
            Spacer(Modifier.weight(1f))
            // Only marks this comment as pending; the dialog at the end of Comment performs the
            // deletion.
            if (comment.canDelete) {
                IconButton(
                    onClick = { commentPendingDeletion.value = commentItem },
                    modifier = Modifier.size(32.dp).testTag("comment_delete_${comment.id}"),
                ) { Icon(AppIcons.Delete, "删除评论", Modifier.size(18.dp)) }
            }
        }
        // The 36dp start padding is the 28dp avatar plus the 8dp spacer, which lines the body up
        // under the author's name.
        CommentText(body.text, Modifier.padding(start = 36.dp, top = 4.dp))
        if (body.images.isNotEmpty()) {
            Row(Modifier.padding(start = 36.dp, top = 4.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                body.images.forEach { CommentImage(it, body.images) }
            }
        }
        Text(
            "${formatArticleDateTime(comment.createdTime)} · ${comment.likeCount} 赞",
            Modifier.padding(start = 36.dp, top = 4.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Reply previews show only on the top-level list; a thread's head (paginate) and rows
        // inside an open thread skip them. The previews show whatever childComments the data
        // carries, while the link counts childCommentCount.
        if (!paginate && activeCommentItem == null && comment.childCommentCount > 0) {
            Column(
                Modifier.padding(start = 36.dp, top = 4.dp).fillMaxWidth()
                    .clip(MaterialTheme.shapes.small)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(8.dp),
            ) {
                comment.childComments.forEach { child ->
                    CommentText("${child.author?.name ?: ""}：${commentBody(child.content).text}", maxLines = 2)
                }
                Text(
                    "查看全部 ${comment.childCommentCount} 条回复",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }

    // Each Comment compares the shared pending state with its own item, so only that comment's row
    // draws the dialog.
    if (commentPendingDeletion.value == commentItem) {
        AlertDialog(
            onDismissRequest = { commentPendingDeletion.value = null },
            title = { Text("删除评论") },
            text = { Text("删除这条评论？") },
            confirmButton = {
                TextButton(onClick = {
                    commentPendingDeletion.value = null
                    viewModel.viewModelScope.launch {
                        // Runs in the view model's scope, not the row's, so the deletion continues
                        // even if this row leaves composition. A false result shows one message
                        // covering both refusal and network failure.
                        if (!viewModel.deleteComment(paginationEnvironment, commentItem)) {
                            deleteCommentError.value = "只能删除自己的评论，或网络出错"
                        }
                    }
                }) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { commentPendingDeletion.value = null }) { Text("取消") } },
        )
    }
}

/** A comment's text and the pictures it links. */
private class CommentBody(val text: String, val images: List<String>)

/** The site's comment HTML as plain text, with its pictures (`a.comment_img`, `img`) taken out. */
private fun commentBody(html: String): CommentBody {
    /**
     * Parsed as a body fragment so bare comment HTML gets a body element to select from and read
     * text out of.
     */
    val body = Ksoup.parseBodyFragment(html).body()
    val links = body.select("a.comment_img")
    val imgs = body.select("img")
    /**
     * Link hrefs come first, then img srcs, so the gallery order follows that. Empty URLs are
     * dropped when the result is built.
     */
    val images = links.map { it.attr("href") } + imgs.map { it.attr("src") }
    /**
     * The picture elements are removed before body.text() so that they add nothing to the plain
     * text.
     */
    links.remove()
    imgs.remove()
    return CommentBody(body.text(), images.filter { it.isNotEmpty() })
}

/** Text whose emoji placeholders ("[name]") are drawn as their pictures. */
@Composable
private fun CommentText(text: String, modifier: Modifier = Modifier, maxLines: Int = Int.MAX_VALUE) {
    val emojis = LocalCommentEmojis.current
    val annotated = remember(text, emojis) {
        // Maps each placeholder to its inline key. With no stickers loaded the map is empty, and
        // all text stays plain.
        val keys = emojis.emojis.associate { it.placeholder to it.inlineKey }
        buildAnnotatedString {
            var last = 0
            // Matches a bracketed run with no inner brackets. In "hi[smile]!" the match "[smile]"
            // spans 2..8; if it is a known placeholder, the output is "hi", the picture, then "!"
            // from index 9. Unknown bracket text is skipped and, since last does not move, stays
            // in the plain text.
            Regex("\\[[^\\[\\]]+]").findAll(text).forEach { match ->
                val key = keys[match.value] ?: return@forEach
                append(text.substring(last, match.range.first))
                // The placeholder text is kept as the inline content's alternate text.
                appendInlineContent(key, match.value)
                last = match.range.last + 1
            }
            append(text.substring(last))
        }
    }
    Text(annotated, modifier, inlineContent = emojis.inlineContent, maxLines = maxLines, fontSize = 15.sp)
}

/** A comment's picture: a tap opens it, a long press offers the [CommentImageMenuAction]s. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun CommentImage(url: String, all: List<String>) {
    val openGallery = rememberImageGalleryOpener()
    val openExternally = rememberExternalUrlOpener()
    val save = rememberImageSaver()
    val share = rememberImageSharer()
    var menu by remember { mutableStateOf(false) }
    val run: (CommentImageMenuAction) -> Unit = { action ->
        when (action) {
            // The gallery opens on the whole picture list at this picture's position. indexOf
            // gives -1 when the URL is missing, which is clamped to the first picture.
            CommentImageMenuAction.Open -> openGallery(all, all.indexOf(url).coerceAtLeast(0))
            CommentImageMenuAction.OpenInBrowser -> openExternally(url)
            CommentImageMenuAction.Save -> save(url)
            CommentImageMenuAction.Share -> share(url)
        }
    }
    Box {
        AsyncImage(
            model = url,
            contentDescription = "评论图片",
            modifier = Modifier.size(96.dp).clip(MaterialTheme.shapes.small)
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .combinedClickable(onClick = { run(CommentImageMenuAction.Open) }, onLongClick = { menu = true }),
        )
        DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
            CommentImageMenuAction.entries.forEach { action ->
                DropdownMenuItem(
                    text = {
                        Text(
                            when (action) {
                                CommentImageMenuAction.Open -> "查看图片"
                                CommentImageMenuAction.OpenInBrowser -> "在浏览器中打开"
                                CommentImageMenuAction.Save -> "保存图片"
                                CommentImageMenuAction.Share -> "分享图片"
                            },
                        )
                    },
                    onClick = {
                        menu = false
                        run(action)
                    },
                )
            }
        }
    }
}

/**
 * Swiping the row towards the end past a threshold runs [onReplyAction]; the row springs back.
 */
@Composable
fun SwipeToReplyContainer(
    modifier: Modifier = Modifier,
    onReplyAction: () -> Unit,
    itemContent: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val offset = remember { Animatable(0f) }
    // 72dp converted to pixels for the current screen density.
    val threshold = with(LocalDensity.current) { 72.dp.toPx() }
    // Each drag delta is added and clamped to 0..1.5× the threshold, so dragging towards the start
    // does nothing and the row stops at 108dp. On release the reply runs only if the offset
    // reached 72dp, then the row animates back to 0.
    Box(
        modifier.draggable(
            orientation = Orientation.Horizontal,
            state = rememberDraggableState { delta ->
                scope.launch { offset.snapTo((offset.value + delta).coerceIn(0f, threshold * 1.5f)) }
            },
            onDragStopped = {
                if (offset.value >= threshold) onReplyAction()
                offset.animateTo(0f)
            },
        ),
    ) {
        // The icon fades in with the swipe: half visible at 36dp, fully visible from 72dp.
        Icon(
            AppIcons.Reply,
            null,
            Modifier.align(Alignment.CenterStart).padding(start = 16.dp)
                .alpha((offset.value / threshold).coerceIn(0f, 1f)),
        )
        // The content moves by the offset rounded to whole pixels, while the icon stays at the
        // start.
        Box(Modifier.offset { IntOffset(offset.value.roundToInt(), 0) }) { itemContent() }
    }
}
