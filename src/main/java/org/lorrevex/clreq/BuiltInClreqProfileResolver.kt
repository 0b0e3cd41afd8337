/*
 * Maps a layout profile id to a CLReq profile by comparing the id's string value.
 */
package org.lorrevex.clreq

import org.lorrevex.core.BuiltInLayoutProfiles
import org.lorrevex.core.LayoutProfileId

object BuiltInClreqProfileResolver : ClreqProfileResolver {
    override fun resolve(profileId: LayoutProfileId): ClreqProfile {
        // Both listed ids and every unmatched id resolve to MainlandHorizontal, so resolve never
        // throws for an unknown id.
        return when (profileId.value) {
            BuiltInLayoutProfiles.ClreqHorizontal.value,
            ClreqProfile.MainlandHorizontal.id -> ClreqProfile.MainlandHorizontal
            else -> ClreqProfile.MainlandHorizontal
        }
    }
}
