/*
 * A HapticFeedback that performs no haptic effect at all.
 */
package com.github.zenvonia.zhihu.ui.components

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

private object NoopHapticFeedback : HapticFeedback {
    /**
     * Ignores every feedback type and returns Unit.
     */
    override fun performHapticFeedback(hapticFeedbackType: HapticFeedbackType) = Unit
}
