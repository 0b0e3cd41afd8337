/*
 * Pairs an ordered list of Bopomofo symbol strings with one tone.
 */
package org.lorrevex.clreq

data class BopomofoReading(
    val symbols: List<String>,
    val tone: BopomofoTone,
)
