/*
 * Holds an optional layout cache and a mutable font provider starting null.
 */
package com.hrm.latex.renderer

import com.hrm.latex.renderer.font.MathFontProvider
import com.hrm.latex.renderer.layout.LayoutCache

internal class LatexPreparationResources(val layoutCache: LayoutCache?) {
    var provider: MathFontProvider? = null
}
