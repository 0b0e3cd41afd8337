/*
 * A shared function object that returns a SearchEntity's id string unchanged.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.viewmodel.feed.SearchEntity

internal object SearchEntityIdGetter : (SearchEntity) -> String {
    override fun invoke(entity: SearchEntity): String = entity.id
}
