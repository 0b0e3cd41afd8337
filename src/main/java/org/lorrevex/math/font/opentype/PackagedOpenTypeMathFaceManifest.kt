/*
 * A plain value record for one packaged face: its id, weight, fontSha256 string, and the file
 * names of its font and snapshot.
 */
package org.lorrevex.math.font.opentype

import org.lorrevex.math.core.MathFontWeight

public data class PackagedOpenTypeMathFaceManifest(
    public val faceId: String,
    public val weight: MathFontWeight,
    public val fontSha256: String,
    public val fontFileName: String,
    public val snapshotFileName: String,
)
