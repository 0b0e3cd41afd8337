/*
 * Compares two sentences with SentenceEmbeddingManager's similarity score, recomputed inside
 * composition whenever either text changes. The model load runs in a composition effect when the
 * screen appears. Unloading runs only when the top-bar action is pressed, in the screen's
 * coroutine scope.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.nlp.SentenceEmbeddingManager
import kotlinx.coroutines.launch

/**
 * Two sentences and how similar [SentenceEmbeddingManager] finds them (route SentenceSimilarityTest).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SentenceSimilarityTestScreen() {
    val navigator = LocalNavigator.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var first by remember { mutableStateOf("") }
    var second by remember { mutableStateOf("") }
    // Keyed on both texts, so the score is recomputed only when one of them changes, a swap
    // included. Either text blank gives null without calling the manager. The call runs on the
    // composing thread, not in a coroutine.
    val score = remember(first, second) {
        if (first.isBlank() || second.isBlank()) null else SentenceEmbeddingManager.similarity(first, second)
    }

    // Runs once when the screen enters composition and is cancelled with it. The effect's own
    // scope is handed to the load action.
    LaunchedEffect(Unit) { LoadNlpModelAction(context)(this) }

    Column(Modifier.fillMaxSize()) {
        // The unload is launched in rememberCoroutineScope, so it continues after the click
        // returns but is cancelled when the screen leaves composition.
        TopAppBar(
            title = titleText,
            navigationIcon = { IconButton(onClick = { navigator.onNavigateBack() }, content = backIcon) },
            actions = {
                TextButton(onClick = { scope.launch { UnloadNlpModelAction(context)(this) } }, content = unloadButtonText)
            },
        )
        Column(
            Modifier.fillMaxSize().padding(16.dp).testTag("sentence_similarity"),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = first,
                onValueChange = { first = it },
                label = firstSentenceLabel,
                modifier = Modifier.fillMaxWidth().testTag("similarity_first"),
            )
            OutlinedTextField(
                value = second,
                onValueChange = { second = it },
                label = secondSentenceLabel,
                modifier = Modifier.fillMaxWidth().testTag("similarity_second"),
            )
            Row {
                // Swapping through a temporary keeps both values, and the changed keys make the
                // score be computed for the reversed pair.
                OutlinedButton(
                    onClick = {
                        val old = first
                        first = second
                        second = old
                    },
                    content = swapInputButtonText,
                )
            }
            // Shows four decimal places, formatted with the default locale: 0.87316 becomes
            // 0.8732. A null score shows the prompt to enter both sentences.
            Text(
                score?.let { "相似度: ${"%.4f".format(it)}" } ?: "输入两句话以计算相似度",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.testTag("similarity_score"),
            )
        }
    }
}
