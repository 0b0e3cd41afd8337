/*
 * Names three last-line alignment choices: start, center and end.
 */
package org.lorrevex.core

enum class LastLineAlignment {
    Start,

    Center,

    End,
}
