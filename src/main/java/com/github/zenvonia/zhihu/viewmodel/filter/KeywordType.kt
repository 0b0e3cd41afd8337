package com.github.zenvonia.zhihu.viewmodel.filter

/**
 * Selects literal matching or semantic similarity matching for a keyword.
 */
enum class KeywordType {
    EXACT_MATCH, // 完美匹配 / 精准屏蔽
    NLP_SEMANTIC, // 语义屏蔽
}
