package org.lorrevex.layout

import org.lorrevex.core.Cluster

/**
 * Hook for line-breaking (禁則 / kinsoku) rules.
 */
interface KinsokuRule {
    /** `true` if [cluster] must NOT start a new line. */
    fun forbiddenAtLineStart(cluster: Cluster): Boolean

    /** `true` if [cluster] must NOT end a line. */
    fun forbiddenAtLineEnd(cluster: Cluster): Boolean
}
