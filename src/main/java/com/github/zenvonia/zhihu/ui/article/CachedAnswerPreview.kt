/*
 * Shows a read-only preview of a cached answer. The title sits in the top bar, and the body column
 * holds the author row, endorsement chips and the markdown content. The bottom bar shows only the
 * vote and comment counts, and every tap on it does nothing. useDuo3ArticleActions picks between
 * two bottom-bar layouts. The glass backdrop is created once at the top. The body column registers
 * as its source and the floating action bar reads it. The Scaffold's top and bottom insets are
 * turned into spacers, so the body column itself spans the full screen height beneath both bars.
 */
package com.github.zenvonia.zhihu.ui.article

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.github.zenvonia.zhihu.data.VoteUpState
import com.github.zenvonia.zhihu.glass.glassBackdropSource
import com.github.zenvonia.zhihu.glass.isLiquidGlassSupported
import com.github.zenvonia.zhihu.glass.rememberGlassBackdrop
import com.github.zenvonia.zhihu.icons.AppIcons
import com.github.zenvonia.zhihu.icons.Icon
import com.github.zenvonia.zhihu.markdown.RenderMarkdown
import com.github.zenvonia.zhihu.ui.components.AuthorBadge
import com.github.zenvonia.zhihu.viewmodel.ArticleViewModel

/**
 * useLorrevexMarkdown is passed straight to RenderMarkdown. liquidGlassEnabled only matters when
 * the non-Duo3 bar is used.
 */
@Composable
fun CachedAnswerPreview(
    content: ArticleViewModel.CachedAnswerContent,
    useLorrevexMarkdown: Boolean,
    liquidGlassEnabled: Boolean,
    useDuo3ArticleActions: Boolean,
) {
    // A backdrop is built only when all three conditions hold. For example, glass enabled, glass
    // supported and Duo3 actions on gives null, because the Duo3 branch below never reads a
    // backdrop. With null, glassBackdropSource receives nothing to capture into.
    val glassBackdrop = if (liquidGlassEnabled && isLiquidGlassSupported() && !useDuo3ArticleActions) {
        rememberGlassBackdrop(MaterialTheme.colorScheme.background)
    } else {
        null
    }
    // The Scaffold's own modifier paints the theme background, and the top-bar Box paints it
    // again, so the title stays on an opaque strip.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        topBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .background(MaterialTheme.colorScheme.background),
                contentAlignment = Alignment.TopStart,
            ) {
                // The bottom padding of 8dp separates the title from whatever scrolls or sits
                // under the bar edge.
                Text(
                    text = content.title,
                    modifier = Modifier.padding(bottom = 8.dp),
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 32.sp,
                )
            }
        },
        bottomBar = {
            if (!useDuo3ArticleActions) {
                // The vote state is fixed at Neutral, isFavorited is false and every callback is a
                // no-op, so this bar only shows the two counts and ignores taps.
                ArticleFloatingActionBar(
                    voteUpState = VoteUpState.Neutral,
                    voteUpCount = content.voteUpCount,
                    commentCount = content.commentCount,
                    isFavorited = false,
                    onVoteUpStateChange = { },
                    onShowComments = { },
                    onShowCollection = { },
                    onShowActions = { },
                    glassBackdrop = glassBackdrop,
                )
            } else {
                // The Duo3 layout is built from plain Buttons with empty onClick handlers, so it
                // mirrors the floating bar's behaviour of showing counts without acting on taps.
                Column(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // SpaceBetween pushes the vote pill to the start and the comment button to the
                    // end. The fixed 36dp height caps both buttons to one line.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(36.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The clip with RoundedCornerShape(50) gives a fully rounded pill. The
                        // background uses the same colour as the button inside, so the rectangular
                        // button reads as part of one shape.
                        Row(
                            modifier = Modifier
                                .clip(RoundedCornerShape(50))
                                .background(Color(0xFF40B6F6)),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // RectangleShape and zero horizontal content padding let the parent
                            // Row's clip decide the outline. The two 4dp spacers supply the only
                            // inner spacing.
                            Button(
                                onClick = { },
                                shape = RectangleShape,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF40B6F6),
                                    contentColor = Color.Black,
                                ),
                                contentPadding = PaddingValues(horizontal = 0.dp),
                            ) {
                                Spacer(Modifier.width(4.dp))
                                Icon(
                                    AppIcons.ThumbUp,
                                    contentDescription = "赞同",
                                )
                                Spacer(Modifier.width(4.dp))
                                Text(content.voteUpCount.toString())
                            }
                        }

                        // Unlike the vote pill, this button keeps its default rounded shape and
                        // uses 8dp horizontal padding instead of spacers.
                        Button(
                            onClick = { },
                            colors = ButtonDefaults.buttonColors(
                                containerColor = MaterialTheme.colorScheme.secondaryContainer,
                                contentColor = MaterialTheme.colorScheme.onSecondaryContainer,
                            ),
                            contentPadding = PaddingValues(horizontal = 8.dp),
                        ) {
                            Icon(
                                AppIcons.Comment,
                                contentDescription = "评论",
                            )
                            Spacer(Modifier.width(4.dp))
                            Text(content.commentCount.toString())
                        }
                    }

                    // Leaves 16dp of space below the buttons inside the bottom bar.
                    Spacer(Modifier.height(16.dp))
                }
            }
        },
    ) { innerPadding ->
        val startPadding = innerPadding.calculateStartPadding(LocalLayoutDirection.current)
        // Start and end insets are resolved against the current layout direction, so in
        // right-to-left layouts they swap sides correctly before being applied as padding below.
        val endPadding = innerPadding.calculateEndPadding(LocalLayoutDirection.current)
        // The backdrop source modifier comes before the padding, so the captured area is the
        // full-size column rather than the inset content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .glassBackdropSource(glassBackdrop)
                .padding(horizontal = 16.dp)
                .padding(
                    start = startPadding,
                    end = endPadding,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The top inset is a spacer rather than padding, so the column, and with it the
            // backdrop source, still extends under the top bar.
            Spacer(
                Modifier.height(
                    innerPadding.calculateTopPadding(),
                ),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // An empty avatar URL falls back to a light-gray circle of the same 40dp size, so
                // the name column keeps the same horizontal position either way.
                if (content.authorAvatarUrl.isNotEmpty()) {
                    AsyncImage(
                        model = content.authorAvatarUrl,
                        contentDescription = "作者头像",
                        modifier = Modifier
                            .size(40.dp)
                            .clip(CircleShape),
                    )
                } else {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(CircleShape)
                            .background(Color.LightGray),
                    )
                }
                Spacer(Modifier.width(8.dp))
                // weight(1f) gives the name-and-bio column all width left after the avatar and its
                // 8dp gap.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f, fill = false) lets a long name shrink and end in an ellipsis
                        // on one line, leaving room for the badge. A short name keeps its natural
                        // width, so the badge sits right after it.
                        Text(
                            text = content.authorName,
                            modifier = Modifier.weight(1f, fill = false),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        // The spacer and badge appear only when authorBadge is non-null. A null
                        // badge leaves no trailing gap.
                        content.authorBadge?.let {
                            Spacer(Modifier.width(4.dp))
                            AuthorBadge(it)
                        }
                    }
                    // An empty bio is skipped, so the name is then the only line beside the
                    // avatar.
                    if (content.authorBio.isNotEmpty()) {
                        Text(
                            text = content.authorBio,
                            color = Color.Gray,
                            fontSize = 12.sp,
                        )
                    }
                }
            }
            // With no endorsements, both the chip row and its 10dp gap are omitted. Otherwise
            // FlowRow wraps chips onto new lines with 8dp between them in both directions.
            if (content.endorsements.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    content.endorsements.forEach { endorsement ->
                        AnswerEndorsementChip(endorsement)
                    }
                }
            }

            // Empty content skips both the markdown and its gap.
            if (content.content.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                // enableScroll is false, so the renderer lays out at its full height inside this
                // column instead of scrolling on its own.
                RenderMarkdown(
                    html = content.content,
                    modifier = Modifier,
                    enableScroll = false,
                    useLorrevexRenderer = useLorrevexMarkdown,
                )
            }
            // Matches the bottom inset with a spacer, as the top one does, so the end of the
            // content can be laid out clear of the bottom bar while the column still reaches the
            // screen edge.
            Spacer(
                Modifier.height(
                    innerPadding.calculateBottomPadding(),
                ),
            )
        }
    }
}
