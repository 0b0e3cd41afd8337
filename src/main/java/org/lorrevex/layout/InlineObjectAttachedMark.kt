/*
 * Records one object cluster index, its separator cluster indices and one mark cluster index.
 */
package org.lorrevex.layout

data class InlineObjectAttachedMark( val objectClusterIndex: Int, val separatorClusterIndices: List<Int>, val markClusterIndex: Int )
