package com.github.zenvonia.zhihu.reading

/** Starts reading an article aloud, or stops the reading in progress. */
interface ArticleSpeechToggler {
    /** content is the article's HTML. */
    operator fun invoke(
        title: String,
        content: String,
    )
}
