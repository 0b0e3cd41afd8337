/*
 * Identifies a build by version name, integer version code and commit, plus an update target that
 * may be null.
 */
package com.github.zenvonia.zhihu.update

data class InstalledBuild(
    val versionName: String,
    val versionCode: Int,
    val commit: String,
    val target: UpdateTarget?
)
