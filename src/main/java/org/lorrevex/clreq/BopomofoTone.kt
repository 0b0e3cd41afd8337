/*
 * Enumerates six Bopomofo tones, with neutral and Ru as separate members.
 */
package org.lorrevex.clreq

enum class BopomofoTone {
    Yinping,
    Yangping,
    Shang,
    Qu,
    Neutral,
    Ru,
}
