/*
 * A private three-way classification, visible only within this file.
 */
package org.lorrevex.core

private enum class SelectionWordKind { Word, Whitespace, Single }
