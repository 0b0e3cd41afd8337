package com.hrm.markdown.parser.block.starters

/**
 * Recognises the start of one kind of block. The app builds its trees from HTML
 * (htmlToMdAst), so the starters name the block kinds of a flavour and carry no rules yet.
 */
interface BlockStarter

class BlockQuoteStarter : BlockStarter

class CustomContainerStarter : BlockStarter

class DefinitionDescriptionStarter : BlockStarter

class DirectiveBlockStarter : BlockStarter

class FencedCodeBlockStarter : BlockStarter

class FootnoteDefinitionStarter : BlockStarter

class FrontMatterStarter : BlockStarter

class HeadingStarter : BlockStarter

class HtmlBlockStarter : BlockStarter

class IndentedCodeBlockStarter : BlockStarter

class ListItemStarter : BlockStarter

class MathBlockStarter : BlockStarter

class PageBreakStarter : BlockStarter

class SetextHeadingStarter : BlockStarter

class TabBlockStarter : BlockStarter

class TableStarter : BlockStarter

class ThematicBreakStarter : BlockStarter
