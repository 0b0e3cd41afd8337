/*
 * Gives Room a new ContentFilterDatabase_Impl each time initialize is called.
 */
package com.github.zenvonia.zhihu.viewmodel.filter

import androidx.room.RoomDatabaseConstructor

object ContentFilterDatabaseConstructor : RoomDatabaseConstructor<ContentFilterDatabase> {
    override fun initialize(): ContentFilterDatabase = ContentFilterDatabase_Impl()
}
