/*
 * Three outcomes a text-run provider can return: a measured run, a host-drawn text box, or a
 * capability issue.
 */
package org.lorrevex.math.layout

import org.lorrevex.math.core.MathHostTextCapabilityIssue

internal sealed interface MathTextRunProviderResult {
    data class Ready(val run: MeasuredMathRun) : MathTextRunProviderResult
    data class CapabilityIssue(val issue: MathHostTextCapabilityIssue) : MathTextRunProviderResult
    data class ReadyBox(val box: MathHostTextBox) : MathTextRunProviderResult
}
