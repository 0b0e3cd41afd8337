/*
 * Works on a pin's bottom poll without mutating it. A vote is recorded by returning an updated
 * copy of the pin. Other helpers decide from review state and end time whether a poll accepts
 * votes. They also build a status line from vote state, selection limit, participant count and end
 * time.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.DataHolder
import kotlin.time.Clock

fun DataHolder.Pin.withSelectedPinPollOption(pollId: String, optionId: String): DataHolder.Pin {
    val poll = bottomPoll ?: return this
    val voting = poll.voting ?: return this
    // A poll id mismatch, an earlier vote or an unknown option returns the pin unchanged, so a
    // repeated call never counts twice.
    if (voting.id != pollId || voting.isVoted || voting.options.none { it.id == optionId }) {
        return this
    }
    // Example: totals of 10 votes and 4 members, with the chosen option at 3, become 11, 5 and 4.
    return copy(
        bottomPoll = poll.copy(
            voting = voting.copy(
                isVoted = true,
                votingCount = voting.votingCount + 1,
                memberCount = voting.memberCount + 1,
                options = voting.options.map { option ->
                    if (option.id == optionId) {
                        option.copy(votingCount = option.votingCount + 1, isVoted = true)
                    } else {
                        option
                    }
                },
            ),
        ),
    )
}

// A negative endAt means the poll never ends
fun DataHolder.Pin.Poll.acceptsVote(nowEpochSeconds: Long = Clock.System.now().epochSeconds): Boolean =
    !this.isReviewing && (endAt < 0 || endAt > nowEpochSeconds)

fun DataHolder.Pin.Poll.statusText(): String {
    val endText = when {
        endAt < 0 -> "长期有效"
        // An endAt equal to now counts as ended, while a future endAt adds no end text.
        endAt <= Clock.System.now().epochSeconds -> "投票已结束"
        else -> null
    }
    return buildString {
        append(
            when {
                isVoted -> "已投票"
                maxSelections > 1 -> "最多选择 $maxSelections 项"
                else -> "最多选择一项"
            },
        )
        // The participant count is shown whenever the user has voted, even if it is zero.
        if (isVoted || memberCount > 0) {
            append("，$memberCount 人参与")
        }
        if (endText != null) {
            append("，$endText")
        }
    }
}
