/*
 * Binds decoded MATH metadata to real font bytes, and accepts them only when their SHA-256 hex
 * digest matches the one recorded in the snapshot.
 */
package org.lorrevex.math.font.opentype

internal class VerifiedOpenTypeMathSnapshot(
    private val decoded: DecodedOpenTypeMathSnapshot
) {
    val fontSha256: String get() = decoded.fontSha256

    fun attach(fontBytes: ByteArray): OpenTypeMathFont {
        val fontSha256 = sha256Hex(fontBytes)
        // On a mismatch this throws IllegalStateException, so no font is built from the wrong
        // bytes.
        check(fontSha256 == decoded.fontSha256) {
            "Bundled font SHA-256 mismatch: expected ${decoded.fontSha256}, found $fontSha256"
        }
        return decoded.metadata.copy(fontBytes = fontBytes)
    }
}
