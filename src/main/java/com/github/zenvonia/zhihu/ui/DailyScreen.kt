/*
 * Shows the site's Daily for one date from a DailyViewModel: a top bar with a date-picker button,
 * the current date, then a lazy list with a loading row, the stories and an error row. The view
 * model outlives recomposition, so the first load runs only when it has no stories. The picker
 * dialog works in UTC epoch milliseconds; its chosen day is turned back into a LocalDate and
 * loaded in the screen's coroutine scope. Tapping a story resolves its link to a navigation
 * destination.
 */
package com.github.zenvonia.zhihu.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.github.zenvonia.zhihu.navigation.LocalNavigator
import com.github.zenvonia.zhihu.navigation.resolveContent
import com.github.zenvonia.zhihu.viewmodel.feed.DailyViewModel
import com.github.zenvonia.zhihu.viewmodel.rememberZhihuApiEnvironment
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.launch

/**
 * The Daily tab: the site's Daily of a date (today at first) chosen with the date picker; a story
 * opens the question, answer or article its link points at.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DailyScreen(innerPadding: PaddingValues) {
    val environment = rememberZhihuApiEnvironment(true)
    val navigator = LocalNavigator.current
    val scope = rememberCoroutineScope()
    // viewModel() scopes this to the current owner, so the loaded stories are still there when the
    // user returns to the tab.
    val viewModel: DailyViewModel = viewModel { DailyViewModel() }
    var picking by remember { mutableStateOf(false) }

    // Runs once each time the screen enters composition. The emptiness check stops a refetch when
    // stories are already held.
    LaunchedEffect(Unit) {
        if (viewModel.stories.isEmpty()) viewModel.load(environment)
    }

    Column(Modifier.fillMaxSize().padding(innerPadding)) {
        TopAppBar(
            title = ComposableSingletonsDailyScreen.titleText,
            actions = {
                IconButton(
                    onClick = { picking = true },
                    modifier = Modifier.testTag("daily_pick_date"),
                    content = ComposableSingletonsDailyScreen.pickDateIcon,
                )
            },
        )
        Text(
            viewModel.date.toString(),
            modifier = Modifier.padding(horizontal = 16.dp).testTag("daily_date"),
            style = MaterialTheme.typography.labelLarge,
        )
        LazyColumn(modifier = Modifier.fillMaxSize().testTag("daily_stories")) {
            // Lazy list keys must be unique, so story ids must not repeat and must not equal
            // "loading" or "error".
            if (viewModel.isLoading) item(key = "loading", content = ComposableSingletonsDailyScreen.loadingItem)
            items(viewModel.stories, key = { it.id }) { story ->
                ListItem(
                    headlineContent = { Text(story.title) },
                    supportingContent = { Text(story.hint) },
                    modifier = Modifier.fillMaxWidth().testTag("daily_story_${story.id}").clickable {
                        // resolveContent gives null for a link it cannot map to a screen, and then
                        // the tap does nothing.
                        resolveContent(story.url)?.let { navigator.onNavigate(it) }
                    },
                )
            }
            // The error row comes after any stories, so a failed reload still shows the stories
            // already held.
            viewModel.errorMessage?.let { message ->
                item(key = "error") {
                    Text(message, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }

    if (picking) {
        // The state is remembered only while the dialog is shown, so each opening starts at the
        // date currently loaded. The date is turned into midnight UTC and read back in UTC below,
        // so the same calendar day round-trips whatever the device's time zone.
        val state = rememberDatePickerState(
            initialSelectedDateMillis = viewModel.date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(),
        )
        DatePickerDialog(
            onDismissRequest = { picking = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        picking = false
                        state.selectedDateMillis?.let { millis ->
                            val date = Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate()
                            // Runs in rememberCoroutineScope, so the load is cancelled if the
                            // screen leaves composition first.
                            scope.launch { viewModel.load(environment, date) }
                        }
                    },
                    content = ComposableSingletonsDailyScreen.confirmText,
                )
            },
            dismissButton = {
                TextButton(onClick = { picking = false }, content = ComposableSingletonsDailyScreen.cancelText)
            },
        ) {
            DatePicker(state = state)
        }
    }
}
