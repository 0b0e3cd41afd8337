/*
 * Builds a family spec for one packaged math font. It reads the family's manifest, then each
 * face's font and snapshot bytes, through a caller-supplied reader keyed by resource path. All
 * reads happen eagerly, so any reader failure propagates out of this call.
 */
package org.lorrevex.math.compose

import org.lorrevex.math.core.MathFaceId
import org.lorrevex.math.font.opentype.PackagedOpenTypeMathManifestCodec
import org.lorrevex.math.font.opentype.PrebakedOpenTypeMathFaceSpec
import org.lorrevex.math.font.opentype.PrebakedOpenTypeMathFamilySpec
import org.lorrevex.math.font.opentype.packagedMathFontFamilyResourcePath

/**
 * Loads one packaged font family from its manifest, font, and snapshot resources.
 */
@OptIn(ExperimentalUnsignedTypes::class)
public fun loadPackagedMathFontFamilySpec(
    requestedFamilyId: String,
    readResource: (String) -> ByteArray,
): PrebakedOpenTypeMathFamilySpec {
    val familyPath = packagedMathFontFamilyResourcePath(requestedFamilyId)
    val familyManifest = PackagedOpenTypeMathManifestCodec.decode(
        readResource("$familyPath/manifest.tqfont"),
    )
    // A manifest naming another family fails with IllegalArgumentException instead of yielding
    // faces under the wrong id.
    require(familyManifest.familyId == requestedFamilyId) {
        "packaged math font manifest belongs to ${familyManifest.familyId}, requested $requestedFamilyId"
    }
    // Locators join the family and face ids with a hyphen, so family "serif" with face "bold"
    // gives "serif-bold". Each face carries the manifest's expected hash, class and weight
    // alongside its bytes.
    val faces = familyManifest.faces.map { packagedFace ->
        PrebakedOpenTypeMathFaceSpec(
            locator = MathFaceId("${familyManifest.familyId}-${packagedFace.faceId}"),
            fontData = readResource("$familyPath/${packagedFace.fontFileName}"),
            snapshotData = readResource("$familyPath/${packagedFace.snapshotFileName}"),
            expectedFontSha256 = packagedFace.fontSha256,
            expectedFontClass = familyManifest.fontClass,
            expectedWeight = packagedFace.weight,
        )
    }
    return PrebakedOpenTypeMathFamilySpec(
        familyId = familyManifest.familyId,
        fontClass = familyManifest.fontClass,
        faces = faces,
    )
}
