/*
 * Changes a topic's follow state through setFollowing and tells the user only when it fails.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.platform.UserMessageSink
import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment

/**
 * 设置话题的关注状态，失败时通过 sink 显示一条短消息。
 */
internal suspend inline fun TopicViewModel.setTopicFollowing(
  environment: ZhihuApiEnvironment,
  following: Boolean,
  sink: UserMessageSink,
) {
  setFollowing(environment, following).onFailure {
    // The text names the requested action, follow or unfollow, then appends the failure's message.
    sink.showShortMessage(
      "${if (following) "关注" else "取消关注"}失败：${it.message}",
    )
  }
}
