/*
 * Renders one entry in a lazy row of followed users as a clickable column, with the avatar and its
 * badge on top and the user's name below. Each instance holds the list, view model, environment
 * and navigator, and the lazy list calls it once per index. A click passes the item, environment
 * and navigator to the view model.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment
import com.github.zenvonia.zhihu.viewmodel.feed.RecentMomentsViewModel

class FollowingUsersRowItem(
    private val items: List<RecentMomentsViewModel.FollowingUserItem>,
    private val viewModel: RecentMomentsViewModel,
    private val environment: ZhihuApiEnvironment,
    private val navigator: Navigator,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must be in 0 until items.size, or List.get throws IndexOutOfBoundsException.
        val item = items[index]
        // The test tag includes the actor id, so tests can tell entries apart. Because clickable
        // comes before padding, the 4dp vertical padding is inside the click area.
        Column(
            modifier = Modifier
                .testTag("following_users_item_${item.actor.id}")
                .clickable {
                    // The row only forwards the click. Any navigation or state change is left to
                    // the view model.
                    viewModel.onFollowingUserClick(environment, item, navigator)
                }.padding(vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // BadgedBox places the badge at the top end of the avatar.
            BadgedBox(
                badge = { FollowingUserBadge(item) },
                content = { FollowingUserAvatar(item) },
            )

            Spacer(Modifier.height(4.dp))
            // The fixed 64dp width, single line and ellipsis stop long names from widening the
            // entry. A long name is cut to one line ending in "…".
            Text(
                item.actor.name,
                modifier = Modifier.width(64.dp),
                style = MaterialTheme.typography.labelMedium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
    }
}
