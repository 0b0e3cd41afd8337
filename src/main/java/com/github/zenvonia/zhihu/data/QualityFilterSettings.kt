package com.github.zenvonia.zhihu.data

/**
 * 质量过滤设置 - 用于过滤低质量内容
 */
data class QualityFilterSettings(
    // 回答质量过滤
    val answerVoteupCount: Int = 10,      // 回答：赞同数阈值
    
    // 文章与视频质量过滤
    val articleVoteupCount: Int = 20,     // 文章：赞同数阈值
    val articleFollowersCount: Int = 50,  // 文章：关注者数阈值
    val videoVoteCount: Int = 20,         // 视频：赞同数阈值
    val videoFollowersCount: Int = 50,    // 视频：关注者数阈值
    
    // 问题质量过滤
    val questionAnswerCount: Int = 5,     // 问题：回答数阈值
    val questionFollowersCount: Int = 50, // 问题：关注数阈值
)
