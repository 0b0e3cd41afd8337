/*
 * Wraps a theme's colorFor so that a lookup which throws falls back to the PLAIN colour.
 */
package com.hrm.codehigh.theme

import androidx.compose.ui.graphics.Color
import com.hrm.codehigh.ast.TokenType

/** 安全地获取 token 颜色，取色抛出异常时回退到 PLAIN */
internal fun CodeTheme.safeColorFor(type: TokenType): Color {
    return try {
        colorFor(type)
    } catch (e: Exception) {
        colorFor(TokenType.PLAIN)
    }
}
