/*
 * Loads a topic's detail by handing the environment to TopicViewModel.loadDetail, suspending until
 * it returns.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.viewmodel.ZhihuApiEnvironment

/**
 * 使用给定的 ZhihuApiEnvironment 加载话题详情。
 */
internal suspend inline fun TopicViewModel.loadTopicDetail(environment: ZhihuApiEnvironment) {
  loadDetail(environment)
}
