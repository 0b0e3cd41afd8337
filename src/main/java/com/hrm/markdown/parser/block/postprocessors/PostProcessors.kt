package com.hrm.markdown.parser.block.postprocessors

import com.hrm.markdown.parser.ast.Document

/**
 * Rewrites a parsed document after block parsing; the default leaves it unchanged.
 */
interface PostProcessor {
    fun process(document: Document) {}
}

class AbbreviationProcessor : PostProcessor

class BibliographyProcessor : PostProcessor

class BlockAttributeProcessor : PostProcessor

class ColumnsLayoutProcessor : PostProcessor

class DiagramProcessor : PostProcessor

class FigureProcessor : PostProcessor

class HeadingIdProcessor : PostProcessor

class HtmlFilterProcessor : PostProcessor
