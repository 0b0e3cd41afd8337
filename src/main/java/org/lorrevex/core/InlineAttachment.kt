/*
 * Has just two cases, None and Previous, so an exhaustive when needs both branches.
 */
package org.lorrevex.core

enum class InlineAttachment {
    None,
    Previous,
}
