// Stand-in for the missing OpenType MATH reader: fonts are not read for MATH tables here (the stand-in
// layout draws host text); manifests and snapshots are short `key=value` text files, checked by SHA-256.
package org.lorrevex.math.font.opentype

import org.lorrevex.math.core.MathFaceId
import org.lorrevex.math.core.MathFontClass
import org.lorrevex.math.core.MathFontWeight
import java.security.MessageDigest

/** A math font: its [unitsPerEm] and, once attached, the font file's bytes. */
public data class OpenTypeMathFont(
    public val unitsPerEm: Int,
    public val fontBytes: ByteArray? = null,
)

/** A decoded snapshot: the SHA-256 of the font it was made from, and the font's [metadata]. */
internal class DecodedOpenTypeMathSnapshot(val fontSha256: String, val metadata: OpenTypeMathFont)

internal object OpenTypeMathSnapshotDecoder {
    fun decode(bytes: ByteArray): DecodedOpenTypeMathSnapshot {
        val fields = keyValues(bytes)
        val version = fields["version"]?.toIntOrNull()
        if (version != OpenTypeMathSnapshotFormatVersion) malformed("snapshot format $version, expected $OpenTypeMathSnapshotFormatVersion")
        val sha = fields["fontSha256"] ?: malformed("snapshot without fontSha256")
        requireValidSha256(sha)
        return DecodedOpenTypeMathSnapshot(sha, OpenTypeMathFont(fields["unitsPerEm"]?.toIntOrNull() ?: 1000))
    }
}

public object PackagedOpenTypeMathManifestCodec {
    /** `familyId=`, `fontClass=`, then per face `face=id,weight,sha256,fontFile,snapshotFile`. */
    public fun decode(bytes: ByteArray): PackagedOpenTypeMathFamilyManifest {
        val lines = bytes.decodeToString().lines().map { it.trim() }.filter { it.isNotEmpty() }
        val fields = lines.associate { it.substringBefore('=') to it.substringAfter('=') }
        return PackagedOpenTypeMathFamilyManifest(
            familyId = fields["familyId"] ?: malformed("manifest without familyId"),
            fontClass = MathFontClass.valueOf(fields["fontClass"] ?: "Serif"),
            faces = lines.filter { it.startsWith("face=") }.map { line ->
                val (id, weight, sha, font, snapshot) = line.removePrefix("face=").split(',')
                PackagedOpenTypeMathFaceManifest(id, MathFontWeight.valueOf(weight), sha, font, snapshot)
            },
        )
    }
}

/** One face of a packaged family with its font and snapshot bytes, to verify before use. */
public class PrebakedOpenTypeMathFaceSpec(
    public val locator: MathFaceId,
    public val fontData: ByteArray,
    public val snapshotData: ByteArray,
    public val expectedFontSha256: String,
    public val expectedFontClass: MathFontClass,
    public val expectedWeight: MathFontWeight,
)

public class PrebakedOpenTypeMathFamilySpec(
    public val familyId: String,
    public val fontClass: MathFontClass,
    public val faces: List<PrebakedOpenTypeMathFaceSpec>,
)

/** Where a packaged family's files are, relative to the app's assets. */
public fun packagedMathFontFamilyResourcePath(familyId: String): String = "lorrevex-math-fonts/$familyId"

internal fun sha256Hex(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

internal fun requireValidSha256(sha256: String) {
    require(sha256.length == 64 && sha256.all { it in '0'..'9' || it in 'a'..'f' }) {
        "not a lowercase SHA-256: ${escapeForMessage(sha256)}"
    }
}

private fun keyValues(bytes: ByteArray): Map<String, String> =
    bytes.decodeToString().lines().filter { '=' in it }.associate { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
