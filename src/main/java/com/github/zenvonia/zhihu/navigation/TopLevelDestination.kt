/*
 * Contract requiring each top-level destination to expose a name string.
 */
package com.github.zenvonia.zhihu.navigation

interface TopLevelDestination {
    val name: String
}
