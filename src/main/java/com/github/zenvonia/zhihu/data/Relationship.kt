package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

/**
 * 用户关系状态
 * @param isFollowing 当前用户是否关注了目标用户
 * @param isFollowed 目标用户是否关注了当前用户
 */
@Serializable
data class Relationship(
    val isFollowing: Boolean = false,
    val isFollowed: Boolean = false
)
