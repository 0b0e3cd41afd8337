/*
 * Kinds of box that vertical metrics are taken from; layout metrics default to RawFontBox.
 */
package org.lorrevex.font

enum class MetricBox {
    RawFontBox,
    IdeographicEmBox,
    IdeographicCharacterFace,
    SampledInkBox,
}
