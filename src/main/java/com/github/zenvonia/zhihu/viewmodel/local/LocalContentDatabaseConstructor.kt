/*
 * Lets Room create the database by returning a new LocalContentDatabase_Impl on each initialize
 * call.
 */
package com.github.zenvonia.zhihu.viewmodel.local

import androidx.room.RoomDatabaseConstructor

object LocalContentDatabaseConstructor : RoomDatabaseConstructor<LocalContentDatabase> {
    override fun initialize(): LocalContentDatabase = LocalContentDatabase_Impl()
}
