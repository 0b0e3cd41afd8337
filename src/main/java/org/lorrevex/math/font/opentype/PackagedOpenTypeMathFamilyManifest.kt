/*
 * A plain value record that groups a family's id and font class with its packaged face manifests.
 */
package org.lorrevex.math.font.opentype

import org.lorrevex.math.core.MathFontClass

public data class PackagedOpenTypeMathFamilyManifest(
    public val familyId: String,
    public val fontClass: MathFontClass,
    public val faces: List<PackagedOpenTypeMathFaceManifest>,
)
