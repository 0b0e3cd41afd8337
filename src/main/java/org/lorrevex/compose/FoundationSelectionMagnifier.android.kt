/*
 * Attaches the platform text magnifier to a CJK selection: the magnifier reports its size in
 * pixels into local state, the selection state uses that width to place the magnifier's center,
 * and foundation's animated selection magnifier animates it. The suppressions let this file call
 * foundation's internal selection-magnifier API.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.lorrevex.compose

import androidx.compose.foundation.magnifier
import androidx.compose.foundation.text.selection.animatedSelectionMagnifier
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntSize

internal fun Modifier.foundationSelectionMagnifier(state: CjkSelectionState): Modifier =
    composed {
        val density = LocalDensity.current
        // Stays zero until the magnifier first reports its size, so the first center is computed
        // with width 0.
        var size by remember { mutableStateOf(IntSize.Zero) }
        val center = remember(state) {
            { state.magnifierCenter(size.width) }
        }
        // Keyed on density so the Dp-to-pixel rounding follows the current density.
        val magnifier = remember(density) {
            { sourceCenter: () -> Offset ->
                Modifier.magnifier(
                    sourceCenter = { sourceCenter() },
                    onSizeChanged = { dpSize: DpSize ->
                        size = IntSize(
                            width = with(density) { dpSize.width.roundToPx() },
                            height = with(density) { dpSize.height.roundToPx() },
                        )
                    },
                    useTextDefault = true,
                )
            }
        }
        animatedSelectionMagnifier(
            magnifierCenter = center,
            platformMagnifier = magnifier,
        )
    }
