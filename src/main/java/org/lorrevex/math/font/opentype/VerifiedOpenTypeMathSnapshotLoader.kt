/*
 * Builds verified snapshots from serialized snapshot bytes and attaches font bytes to them. The
 * overloads that take an expected SHA-256 first check that the snapshot's recorded digest equals
 * it. The shorter overloads rely only on the font-bytes check in attach.
 */
package org.lorrevex.math.font.opentype

internal object VerifiedOpenTypeMathSnapshotLoader {
    fun prepare(snapshotBytes: ByteArray): VerifiedOpenTypeMathSnapshot =
        VerifiedOpenTypeMathSnapshot(OpenTypeMathSnapshotDecoder.decode(snapshotBytes))

    fun prepare(
        snapshotBytes: ByteArray,
        expectedSha256: String
    ): VerifiedOpenTypeMathSnapshot {
        requireValidSha256(expectedSha256)
        val decoded = OpenTypeMathSnapshotDecoder.decode(snapshotBytes)
        // This is plain case-sensitive string equality, so the expected digest must use the same
        // hex form as the decoded value.
        check(decoded.fontSha256 == expectedSha256) {
            "Bundled MATH snapshot belongs to ${decoded.fontSha256}, expected $expectedSha256"
        }
        return VerifiedOpenTypeMathSnapshot(decoded)
    }

    fun load(
        fontBytes: ByteArray,
        snapshotBytes: ByteArray,
        expectedSha256: String
    ): OpenTypeMathFont =
        prepare(
            snapshotBytes = snapshotBytes,
            expectedSha256 = expectedSha256
        ).attach(fontBytes)

    fun load(
        fontBytes: ByteArray,
        snapshotBytes: ByteArray
    ): OpenTypeMathFont =
        prepare(snapshotBytes).attach(fontBytes)
}
