/*
 * The two severity levels a diagnostic can carry: Warning and Error.
 */
package org.lorrevex.math.core

enum class DiagnosticSeverity {
    Warning,
    Error,
}
