/*
 * Fun interface, so a plain lambda can serve as the importer.
 */
package com.github.zenvonia.zhihu.ui

fun interface BlocklistRuleImporter {
    operator fun invoke()
}
