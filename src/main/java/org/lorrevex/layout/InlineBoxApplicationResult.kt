/*
 * Bundles a cluster list, Float advances keyed by Int, and inline box decision records into one
 * value.
 */
package org.lorrevex.layout

import org.lorrevex.core.Cluster
import org.lorrevex.core.InlineBoxDecisionInfo

data class InlineBoxApplicationResult( val clusters: List<Cluster>, val advanceByCluster: Map<Int, Float>, val decisions: List<InlineBoxDecisionInfo> )
