/*
 * Three-way classification of script evidence: neutral, East Asian, or other.
 */
package org.lorrevex.core

internal enum class UnicodeScriptEvidence { Neutral, EastAsian, Other }
