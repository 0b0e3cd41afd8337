package org.lorrevex.clreq

/**
 * CJK 标点字形的 CLReq 渲染策略。
 * - [PreserveInput]：保留输入的标点。
 * - [PreferClreqRecommendedCodepoints]：优先使用 CLReq 推荐码位。
 * - [ForceClreqRecommendedCodepoints]：强制使用 CLReq 推荐码位。
 */
enum class CjkPunctuationGlyphPolicy {
    PreserveInput,
    PreferClreqRecommendedCodepoints,
    ForceClreqRecommendedCodepoints,
}
