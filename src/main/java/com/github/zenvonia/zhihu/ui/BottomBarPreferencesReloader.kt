/*
 * Wraps the preference state's reload as a plain no-argument function value.
 */
package com.github.zenvonia.zhihu.ui

internal class BottomBarPreferencesReloader(
    private val preferenceState: ZhihuMainPreferenceState,
) : () -> Unit {
    override fun invoke() {
        preferenceState.reload()
    }
}
