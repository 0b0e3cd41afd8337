/*
 * Holds the snapshot format version constant and a malformed-font error helper.
 */
package org.lorrevex.math.font.opentype

import org.lorrevex.math.core.DiagnosticCode

public const val OpenTypeMathSnapshotFormatVersion: Int = 3

/**
 * Never returns: it always throws, tagging the message with the MalformedFont diagnostic code.
 */
internal fun malformed(message: String): Nothing {
    throw OpenTypeMathException(DiagnosticCode.MalformedFont, message)
}
