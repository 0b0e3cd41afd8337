package com.github.zenvonia.zhihu.data

import kotlinx.serialization.Serializable

/** What tapping a read-history header does; none of its fields is read. */
@Serializable
class OnlineHistoryAction
