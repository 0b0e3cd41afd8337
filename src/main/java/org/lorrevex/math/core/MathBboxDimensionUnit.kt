/*
 * Lists bbox length units, each keeping its source spelling, such as pt.
 */
package org.lorrevex.math.core

public enum class MathBboxDimensionUnit(public val sourceName: String) {
    Point("pt"),
    Em("em"),
    Ex("ex"),
    Mu("mu"),
    Pixel("px"),
    Inch("in"),
    Centimeter("cm"),
    Millimeter("mm"),
}
