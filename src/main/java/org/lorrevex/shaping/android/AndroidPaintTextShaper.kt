/*
 * Shapes one input range into a single cluster, one glyph run and one shaping decision using
 * Android's TextPaint and TextRunShaper. shape builds a paint from the input's size, locale,
 * resolved typeface and feature settings, then measures the display text, inside Han context when
 * requiresHanShapingContext asks for it. Single-glyph CJK punctuation is measured a second time
 * with 'halt' to record a narrower advance and placement. Per-glyph render font keys are cleared
 * when a run that was not context-sliced has an advance more than one unit away from the plain
 * paint advance.
 */
package org.lorrevex.shaping.android

import android.graphics.RectF
import android.graphics.fonts.Font
import android.graphics.text.PositionedGlyphs
import android.graphics.text.TextRunShaper
import android.text.TextPaint
import java.util.Locale
import kotlin.math.abs
import org.lorrevex.core.Cluster
import org.lorrevex.core.Glyph
import org.lorrevex.core.GlyphRun
import org.lorrevex.core.Rect
import org.lorrevex.core.ShapingDecisionInfo
import org.lorrevex.font.FontRole
import org.lorrevex.shaping.ShapingInput
import org.lorrevex.shaping.ShapingResult
import org.lorrevex.shaping.TextShaper

/**
 * Android `TextPaint` adapter for LorreVex shaping decisions.
 */
public class AndroidPaintTextShaper(
  private val typefaceResolver: AndroidTypefaceResolver = AndroidTypefaceResolverRegistry.current,
  private val paintConfigurator: (TextPaint, ShapingInput) -> Unit = { _, _ -> },
) : TextShaper {
  override fun shape(input: ShapingInput): ShapingResult {
    val originalText = input.text.substring(input.range.start, input.range.end)
    val displayText = input.displayText
    val paint = newPaint(input)
    val measuredRun = measureRun(
      paint = paint,
      displayText = displayText,
      useHanContext = requiresHanShapingContext(displayText, input.fontDecision.role),
    )
    val runAdvance = measuredRun.advance
    val haltMetrics = measureHalt(
      input = input,
      displayText = displayText,
      defaultAdvance = runAdvance,
      glyphCount = measuredRun.glyphIds.size,
    )
    // This is the plain advance of the whole display text with no added context, used only as a
    // reference for the measured run.
    val expectedRunAdvance = paint.getRunAdvance(
      displayText,
      0,
      displayText.length,
      0,
      displayText.length,
      false,
      displayText.length,
    )
    // Context-sliced runs skip this check, since their render font keys are already all null.
    val contextUnsafeForRangeAdvances =
      !measuredRun.contextSliced && abs(expectedRunAdvance - runAdvance) > 1f
    val glyphs = measuredRun.glyphIds.indices.map { index ->
        val startX = measuredRun.glyphXs[index]
        // Each glyph's advance is the gap to the next glyph's x, and the last glyph ends at the
        // run advance. For example, xs 0, 12, 20 with run advance 30 give advances 12, 8 and 10,
        // and a negative gap is clamped to 0.
        val endX = if (index + 1 < measuredRun.glyphIds.size) {
          measuredRun.glyphXs[index + 1]
        } else {
          runAdvance
        }
      // Every glyph gets the whole input range as its cluster range, and halt metrics are non-null
      // only for the single-glyph case that measureHalt accepts.
      Glyph(
        id = measuredRun.glyphIds[index].toUInt(),
        clusterRange = input.range,
        advance = maxOf(0f, endX - startX),
        x = startX,
        y = measuredRun.glyphYs[index],
        renderFontKey = if (contextUnsafeForRangeAdvances) null else measuredRun.renderFontKeys[index],
        bounds = measuredRun.glyphBounds[index],
        haltAdvance = haltMetrics?.first,
        haltPlacementX = haltMetrics?.second,
      )
    }
    val cluster = Cluster(
      range = input.range,
      text = originalText,
      displayText = displayText,
      fontKey = input.fontDecision.candidate.key,
      advance = runAdvance,
    )
    val glyphRun = GlyphRun(
      range = input.range,
      fontKey = input.fontDecision.candidate.key,
      glyphs = glyphs,
      advance = runAdvance,
      openTypeFeatures = input.openTypeFeatures,
    )
    // Glyph id 0 is the OpenType .notdef glyph, so missingGlyphs counts characters that the font
    // could not map.
    val shapingDecision = ShapingDecisionInfo(
      range = input.range,
      sourceText = originalText,
      displayText = displayText,
      fontKey = input.fontDecision.candidate.key,
      glyphCount = glyphs.size,
      advance = runAdvance,
      source = "AndroidPaint",
      reason = "AndroidPaintTextShaper:lang=${input.style.locale}",
      glyphsWithoutInkBounds = glyphs.count { it.bounds == null },
      missingGlyphs = measuredRun.glyphIds.count { it == 0 },
    )
    return ShapingResult(
      clusters = listOf(cluster),
      glyphRuns = listOf(glyphRun),
      shapingDecisions = listOf(shapingDecision),
    )
  }

  // The arrays and lists are parallel and indexed by glyph. contextSliced is true for empty text
  // and for runs cut out of the Han-context string.
  private class MeasuredRun(
    val advance: Float,
    val glyphIds: IntArray,
    val glyphXs: FloatArray,
    val glyphYs: FloatArray,
    val renderFontKeys: List<String?>,
    val glyphBounds: List<Rect?>,
    val contextSliced: Boolean = false,
  )

  private fun measureRun(
    paint: TextPaint,
    displayText: String,
    useHanContext: Boolean,
  ): MeasuredRun {
    /**
     * Empty text yields a zero-advance run marked as sliced, so shape does no advance comparison
     * for it.
     */
    if (displayText.isEmpty()) {
      return MeasuredRun(0f, intArrayOf(), FloatArray(0), FloatArray(0), emptyList(), emptyList(), contextSliced = true)
    }
    if (useHanContext) {
      // Shape the text between two Han characters (`中…中`) so it gets Han context,
      // then slice the inner glyphs back out.
      val contextualText = "\u4e2d" + displayText + "\u4e2d"
      val contextualRun = TextRunShaper.shapeTextRun(
        contextualText,
        0,
        contextualText.length,
        0,
        contextualText.length,
        0f,
        0f,
        false,
        paint,
      )
      // Slicing is valid only when there is exactly one glyph per UTF-16 char, so char i of the
      // display text is glyph i+1. Otherwise the code falls through to plain shaping.
      if (contextualRun.glyphCount() == contextualText.length) {
        // This is the advance up to offset 1, i.e. the width of the leading 中, and it is
        // subtracted so that inner positions start at zero.
        val contextLeadingAdvance = paint.getRunAdvance(
          contextualText,
          0,
          contextualText.length,
          0,
          contextualText.length,
          false,
          1,
        )
        // For example, with a leading 中 of 16 and an advance of 32 up to offset 2, a one-char text
        // gets an advance of 16.
        val contextualAdvance = paint.getRunAdvance(
          contextualText,
          0,
          contextualText.length,
          0,
          contextualText.length,
          false,
          displayText.length + 1,
        ) - contextLeadingAdvance
        // Glyph index + 1 skips the leading context glyph, and the trailing 中 is never read.
        val innerGlyphIds = IntArray(displayText.length) { index -> contextualRun.getGlyphId(index + 1) }
        val innerGlyphXs = FloatArray(displayText.length) { index -> contextualRun.getGlyphX(index + 1) - contextLeadingAdvance }
        val innerGlyphYs = FloatArray(displayText.length) { index -> contextualRun.getGlyphY(index + 1) }
        // Render font keys are left null here, and bounds are read without caching straight from
        // the contextual run's inner glyphs.
        return MeasuredRun(
          advance = contextualAdvance,
          glyphIds = innerGlyphIds,
          glyphXs = innerGlyphXs,
          glyphYs = innerGlyphYs,
          renderFontKeys = List(displayText.length) { null },
          glyphBounds = (1..displayText.length).map { index -> glyphBounds(contextualRun, index, paint) },
          contextSliced = true,
        )
      }
    }
    /**
     * This is the plain path, used when no Han context is needed or the contextual glyph count did
     * not match.
     */
    val advance = paint.getRunAdvance(displayText, 0, displayText.length, 0, displayText.length, false, displayText.length)
    val glyphs = TextRunShaper.shapeTextRun(displayText, 0, displayText.length, 0, displayText.length, 0f, 0f, false, paint)
    val glyphCount = glyphs.glyphCount()
    val glyphIds = IntArray(glyphCount) { index -> glyphs.getGlyphId(index) }
    val glyphXs = FloatArray(glyphCount) { index -> glyphs.getGlyphX(index) }
    val glyphYs = FloatArray(glyphCount) { index -> glyphs.getGlyphY(index) }
    /**
     * These caches are keyed by Font, so a repeated glyph or font costs only one bounds query and
     * one registry lookup per run.
     */
    val boundsByGlyph = HashMap<Font, HashMap<Int, Rect?>>()
    val fontKeyByFont = HashMap<Font, String?>()
    val bounds = ArrayList<Rect?>(glyphCount)
    val fontKeys = ArrayList<String?>(glyphCount)
    for (index in 0 until glyphCount) {
      val glyphFont = glyphs.getFont(index)
      val glyphId = glyphIds[index]
      val glyphBoundsByGlyphId = boundsByGlyph.getOrPut(glyphFont) { HashMap() }
      // Cached values may be null, so presence is checked by key.
      val localBounds = if (glyphBoundsByGlyphId.containsKey(glyphId)) {
        glyphBoundsByGlyphId.getValue(glyphId)
      } else {
        glyphLocalBounds(glyphFont, glyphId, paint).also { glyphBoundsByGlyphId[glyphId] = it }
      }
      bounds.add(localBounds)
      val fontKey = if (fontKeyByFont.containsKey(glyphFont)) {
        fontKeyByFont.getValue(glyphFont)
      } else {
        // A null key is cached as well, which is why presence is checked with containsKey.
        AndroidPositionedGlyphFontRegistry.keyFor(glyphFont).also { fontKeyByFont[glyphFont] = it }
      }
      fontKeys.add(fontKey)
    }
    return MeasuredRun(advance, glyphIds, glyphXs, glyphYs, fontKeys, bounds, contextSliced = false)
  }

  // This is the uncached bounds lookup for one glyph of a PositionedGlyphs, used by the
  // Han-context path.
  private fun glyphBounds(
    glyphs: PositionedGlyphs,
    index: Int,
    paint: TextPaint,
  ): Rect? {
    val glyphFont = glyphs.getFont(index)
    return glyphLocalBounds(glyphFont, glyphs.getGlyphId(index), paint)
  }

  private fun glyphLocalBounds(
    font: Font,
    glyphId: Int,
    paint: TextPaint,
  ): Rect? {
    // getGlyphBounds fills the RectF relative to the glyph origin, and empty results become null.
    val bounds = RectF()
    font.getGlyphBounds(glyphId, paint, bounds)
    return bounds.toGlyphLocalRectOrNull()
  }

  private fun measureHalt(
    input: ShapingInput,
    displayText: String,
    defaultAdvance: Float,
    glyphCount: Int,
  ): Pair<Float, Float>? {
    // Halt metrics apply only to a run that shaped to one glyph and whose font role is
    // CjkPunctuation.
    if (glyphCount != 1 || input.fontDecision.role != FontRole.CjkPunctuation) return null

    // A fresh paint keeps 'halt' off the main run's paint. Assigning fontFeatureSettings replaces
    // any settings that newPaint applied, including the configurator's.
    val haltPaint = newPaint(input)
    haltPaint.fontFeatureSettings = "'halt' on"
    val haltRun = measureRun(haltPaint, displayText, useHanContext = true)
    if (haltRun.glyphIds.size != 1) return null

    val haltAdvance = haltRun.advance
    // The halt result is kept only if it is positive and strictly narrower. For example, a default
    // of 16 and a halt advance of 8 return 8 with the halted glyph's x.
    if (haltAdvance <= 0f || haltAdvance >= defaultAdvance) return null
    return haltAdvance to haltRun.glyphXs[0]
  }

  // paintConfigurator runs last, so it can override size, locale, typeface or features set above.
  private fun newPaint(input: ShapingInput): TextPaint = TextPaint().apply {
    isAntiAlias = true
    textSize = input.style.fontSize
    textLocale = Locale.forLanguageTag(input.style.locale)
    typeface = typefaceResolver.resolve(input)
    input.openTypeFeatures.toAndroidFontFeatureSettings()?.let { fontFeatureSettings = it }
    paintConfigurator(this, input)
  }

  private fun RectF.toGlyphLocalRectOrNull(): Rect? {
    // Empty bounds, as for a blank glyph, become null and are counted in glyphsWithoutInkBounds.
    if (isEmpty) return null
    return Rect(left, top, right, bottom)
  }
}
