package org.lorrevex.core

/** 表示以当前字号 em 倍数定义的长度。*/
@JvmInline
value class Ic(val count: Float) {
    operator fun plus(other: Ic): Ic = Ic(count + other.count)

    /**
     * Scales by the em size, e.g. Ic(1.5f).toPx(16f) gives 24f.
     */
    fun toPx(emPx: Float): Float = count * emPx

    operator fun unaryMinus(): Ic = Ic(-count)

    companion object {
        val Zero = Ic(0f)
    }
}

/** This many em, e.g. 2.ic is two em. */
val Int.ic: Ic get() = Ic(toFloat())
