package com.github.zenvonia.zhihu.reading

/** The player's state as the article's read-aloud button sees it. */
enum class TtsState {
    Uninitialized,
    Initializing,
    Ready,
    LoadingText,
    Speaking,
    Paused,
    Error,
    ;

    fun isSpeaking(): Boolean = this == Speaking || this == LoadingText
}
