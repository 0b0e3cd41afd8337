/*
 * Holds a leading and a trailing Float amount together with a paired flag.
 */
package org.lorrevex.layout

data class GlueCapacity(val leading: Float, val trailing: Float, val paired: Boolean )
