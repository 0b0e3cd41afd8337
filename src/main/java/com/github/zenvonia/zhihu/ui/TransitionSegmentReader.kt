/*
 * Reads a Boolean transition's current segment afresh each time it is invoked.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.animation.core.Transition

internal class TransitionSegmentReader(
    private val transition: Transition<Boolean>,
) : () -> Transition.Segment<Boolean> {
    override fun invoke(): Transition.Segment<Boolean> = transition.segment
}
