package com.hrm.codehigh.theme

import androidx.compose.ui.graphics.Color
import com.hrm.codehigh.ast.TokenType

/**
 * 代码高亮主题接口。
 *
 * 每个主题返回各 [TokenType] 对应的颜色值。
 * 可通过 [CompositionLocalProvider] 设置全局主题。
 *
 * 内置主题：[OneDarkProTheme], [DraculaProTheme], [GithubLightTheme], [SolarizedLightTheme]
 */
public interface CodeTheme {
    /** 返回指定 Token 类型的颜色 */
    public fun colorFor(type: TokenType): Color

    /** 编辑器区域背景色 */
    public val background: Color

    /** 是否为深色主题 */
    public val isDark: Boolean

    /**
     * 高亮行背景色。
     *
     * 在主题背景色基础上叠加半透明色，使高亮行在任意主题下
     * 均有可见的区分效果，而非覆盖为纯单一颜色。
     *
     * 内置实现会根据 [isDark] 自动选择：
     * 深色主题叠加半透明白色，浅色主题叠加透明度更低的半透明黑色。
     */
    public val highlightedLineBackground: Color
        get() = if (isDark) Color(0x22FFFFFF) else Color(0x12000000)

    // ── Diff 行背景色 ──────────────────────────────────────────────────
    // 在主题背景上叠加半透明色，既保持主题色调又提供 diff 区分度。
    // 深色主题使用较高透明度突出色彩，浅色主题使用较低透明度保持淡雅。

    /** Diff 新增行背景色 */
    public val diffAddedLineBackground: Color
        get() = if (isDark) Color(0x3340A15F) else Color(0x2234D058)

    /** Diff 删除行背景色 */
    public val diffRemovedLineBackground: Color
        get() = if (isDark) Color(0x33A84C57) else Color(0x22FF6B6B)

    /** Diff 元信息行背景色（如 @@ hunk header） */
    public val diffMetaLineBackground: Color
        get() = if (isDark) Color(0x224B5563) else Color(0x140A66A1)
}
