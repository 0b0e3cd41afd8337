/*
 * Exposes a built-in layout profile id as one shared constant.
 */
package org.lorrevex.core

object BuiltInLayoutProfiles {
    val ClreqHorizontal = LayoutProfileId("clreq-horizontal")
}
