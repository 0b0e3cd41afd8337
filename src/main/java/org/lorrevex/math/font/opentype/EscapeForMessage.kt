package org.lorrevex.math.font.opentype

// Keeps printable ASCII and writes every other character as \u and its hex code, padded to four
// digits.
internal fun escapeForMessage(message: String): String {
    return buildString {
        message.forEach { character ->
            if (character.code in 0x20..0x7e) {
                append(character)
            } else {
                append("\\u").append(character.code.toString(16).padStart(4, '0'))
            }
        }
    }
}
