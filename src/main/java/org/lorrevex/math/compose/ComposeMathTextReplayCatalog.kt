/*
 * Narrows the host-text replay contract to Compose: a run counts as replayable exactly when a
 * TextLayoutResult exists for its id.
 */
package org.lorrevex.math.compose

import androidx.compose.ui.text.TextLayoutResult

import org.lorrevex.math.core.MathHostTextRunId
import org.lorrevex.math.layout.MathHostTextBoxReplayCatalog

/**
 * Compose-specific refinement of the neutral layout host-text replay contract.
 */
public interface ComposeMathTextReplayCatalog : MathHostTextBoxReplayCatalog {
    override fun canReplayHostTextBox(runId: MathHostTextRunId): Boolean {
        return textLayout(runId) != null
    }

    /**
     * A null result makes canReplayHostTextBox report false for that run.
     */
    public fun textLayout(runId: MathHostTextRunId): TextLayoutResult?
}
