/*
 * Immutable set of developer-info values. The defaults describe the state before anything is
 * known: unknown network, no power-save text, zero usage and an uninitialised TTS engine.
 */
package com.github.zenvonia.zhihu.ui.subscreens

import com.github.zenvonia.zhihu.reading.TtsState

data class DeveloperInfoSnapshot(
    val networkStatus: String = "网络状态：未知",
    val powerSaveModeText: String? = null,
    val continuousUsageDurationMs: Long = 0L,
    val ttsState: TtsState = TtsState.Uninitialized,
    val currentTtsEngineLabel: String = "未初始化",
    val availableTtsEngineLabels: List<String> = emptyList(),
)
