/*
 * A suspending call that produces the blocklist rules as one string.
 */
package com.github.zenvonia.zhihu.ui

interface BlocklistRuleExporter {
    suspend operator fun invoke(): String
}
