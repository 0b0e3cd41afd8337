/*
 * Gathers the inputs of one layout: content and constraints are required, while styles, a profile
 * defaulting to ClreqHorizontal, and span lists defaulting to empty are optional.
 */
package org.lorrevex.core

data class LayoutInput(
    val content: LorrevexTextContent,
    val textStyle: TextStyle = TextStyle(),
    val paragraphStyle: ParagraphStyle = ParagraphStyle(),
    val constraints: LayoutConstraints,
    val profileId: LayoutProfileId = BuiltInLayoutProfiles.ClreqHorizontal,
    val decorations: List<DecorationSpan> = emptyList(),
    val rubySpans: List<RubySpan> = emptyList(),
    val inlineBoxes: List<InlineBoxSpan> = emptyList(),
    val inlineObjects: List<InlineObjectSpan> = emptyList(),
)
