/*
 * Supplies a CodeBlockDiagConfig to composables through a composition local whose default has
 * every flag false; ProvideCodeBlockDiagConfig overrides it for its content subtree.
 */
package com.hrm.markdown.renderer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Because this local is static, providing a different config recomposes the whole provided
 * subtree, not only its readers.
 */
val LocalCodeBlockDiagConfig: ProvidableCompositionLocal<CodeBlockDiagConfig> =
    staticCompositionLocalOf { CodeBlockDiagConfig() }

@Composable
fun ProvideCodeBlockDiagConfig(config: CodeBlockDiagConfig, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalCodeBlockDiagConfig provides config) {
        content()
    }
}
