/*
 * Wraps a Selectable so the registrar can keep one entry per id while the composable behind it
 * comes and goes. attach swaps in the newest selectable and marks it attached. detach clears that
 * mark only for that same selectable, so disposing an older one cannot cut off a newer one. While
 * detached, layout coordinates and the pinnable container read as null. Text, layout result,
 * handle positions and line geometry still come from the last selectable, so the text under an
 * existing selection stays readable. documentOrder is only stored here for callers to read and
 * change.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.hrm.markdown.renderer.selection

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.text.selection.Selectable
import androidx.compose.foundation.text.selection.Selection
import androidx.compose.foundation.text.selection.SelectionLayoutBuilder
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.PinnableContainer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextRange

/**
 * The selectable the androidx registrar keeps for one id. It forwards to the selectable attached
 * last; once that one is detached it has no coordinates and pins nothing, but its text and
 * selection stay.
 */
internal class PersistentSelectable(
    private var selectable: Selectable,
    var documentOrder: List<Int>,
) : Selectable {
    /**
     * Starts true because the constructor is always handed a live selectable.
     */
    private var attached = true

    fun attach(selectable: Selectable) {
        this.selectable = selectable
        attached = true
    }

    /** Returns false when [selectable] is not the one attached. */
    fun detach(selectable: Selectable): Boolean {
        // Identity check: a detach from a selectable that attach has already replaced returns
        // false and leaves the newer one attached; a repeated detach also returns false.
        if (!attached || this.selectable !== selectable) return false
        attached = false
        return true
    }

    /**
     * The id comes from the current selectable whether or not it is attached.
     */
    override val selectableId: Long get() = selectable.selectableId

    override val pinnableContainer: PinnableContainer?
        get() = if (attached) selectable.pinnableContainer else null

    override val bringIntoViewRequester: BringIntoViewRequester?
        get() = selectable.bringIntoViewRequester

    override fun appendSelectableInfoToBuilder(builder: SelectionLayoutBuilder, isLast: Boolean) =
        selectable.appendSelectableInfoToBuilder(builder, isLast)

    override fun getSelectAllSelection(): Selection? = selectable.getSelectAllSelection()

    override fun getHandlePosition(selection: Selection, isStartHandle: Boolean): Offset =
        selectable.getHandlePosition(selection, isStartHandle)

    /**
     * Withheld while detached, like pinnableContainer, while every other query below still
     * forwards.
     */
    override fun getLayoutCoordinates(): LayoutCoordinates? =
        if (attached) selectable.getLayoutCoordinates() else null

    override fun textLayoutResult(): TextLayoutResult? = selectable.textLayoutResult()

    override fun getText(): AnnotatedString = selectable.getText()

    override fun getBoundingBox(offset: Int): Rect = selectable.getBoundingBox(offset)

    override fun getLineLeft(offset: Int): Float = selectable.getLineLeft(offset)

    override fun getLineRight(offset: Int): Float = selectable.getLineRight(offset)

    override fun getCenterYForOffset(offset: Int): Float = selectable.getCenterYForOffset(offset)

    override fun getRangeOfLineContaining(offset: Int): TextRange =
        selectable.getRangeOfLineContaining(offset)

    override fun getLastVisibleOffset(): Int = selectable.getLastVisibleOffset()

    override fun getLineHeight(offset: Int): Float = selectable.getLineHeight(offset)
}

/**
 * Builds the wrapper with the given selectable attached.
 */
internal fun forwardingPersistentSelectable(
    selectable: Selectable,
    documentOrder: List<Int>,
): PersistentSelectable = PersistentSelectable(selectable, documentOrder)
