/*
 * Decides whether a role, given directly or by enum name, uses the Latin face.
 */
package org.lorrevex.font

fun FontRole.usesLatinFace(): Boolean = this == FontRole.LatinText

fun fontRoleNameUsesLatinFace(roleName: String?): Boolean {
    if (roleName == null) return false
    // Names must match exactly, so unknown or differently cased names give false.
    val role = FontRole.entries.firstOrNull { it.name == roleName }
    return role?.usesLatinFace() ?: false
}
