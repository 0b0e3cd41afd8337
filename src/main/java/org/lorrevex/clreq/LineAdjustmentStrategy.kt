package org.lorrevex.clreq

/**
 * Each entry sets the order in which push-in and push-out are tried.
 */
enum class LineAdjustmentStrategy {
    /**
     * Push punctuation in before pushing it out.
     */
    PushInFirst,

    /**
     * Push punctuation out before pushing it in.
     */
    PushOutFirst,

    /**
     * Never push punctuation in; only push it out.
     */
    PushOutOnly,
}
