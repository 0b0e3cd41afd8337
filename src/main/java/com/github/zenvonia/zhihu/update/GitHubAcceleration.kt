/*
 * A three-way setting where UNDECIDED means no choice has been made yet, which is distinct from an
 * explicit ENABLED or DISABLED.
 */
package com.github.zenvonia.zhihu.update

enum class GitHubAcceleration {
    UNDECIDED, ENABLED, DISABLED
}
