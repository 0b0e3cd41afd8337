/*
 * Reads a Boolean transition's target state afresh each time it is invoked.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.animation.core.Transition

internal class TransitionTargetStateReader(
    private val transition: Transition<Boolean>,
) : () -> Boolean {
    override fun invoke(): Boolean = transition.targetState
}
