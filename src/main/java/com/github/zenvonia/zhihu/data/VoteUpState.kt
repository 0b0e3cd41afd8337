package com.github.zenvonia.zhihu.data

/**
 * The reader's vote on an answer or article. apiType is the value the voters endpoint takes.
 */
enum class VoteUpState(val apiType: String) {
    Up("up"),
    Down("down"),
    Neutral("neutral"),
    ;

    companion object {
        /**
         * From the site's relationship.voting: 1 up, -1 down, anything else neutral.
         */
        fun fromVoting(voting: Int): VoteUpState = when (voting) {
            1 -> Up
            -1 -> Down
            else -> Neutral
        }
    }
}
