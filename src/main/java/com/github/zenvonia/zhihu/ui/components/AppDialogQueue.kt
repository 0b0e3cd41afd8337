package com.github.zenvonia.zhihu.ui.components

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Manages a queue of [AppDialogRequest]s.
 *
 * This class is thread-safe.
 */
class AppDialogQueue {
    private val queued = MutableStateFlow<List<AppDialogRequest>>(emptyList())

    val requests: StateFlow<List<AppDialogRequest>> = queued.asStateFlow()

    /**
     * Queues a new [AppDialogRequest] to be displayed, unless a request with the same key is already queued.
     *
     * @param request The request which identifies the dialog.
     */
    fun show(request: AppDialogRequest) {
        // update may rerun this lambda under contention, so it stays side-effect free. A duplicate
        // key keeps the earlier request.
        queued.update { dialogs ->
            if (dialogs.none { it.key == request.key }) {
                dialogs + request
            } else {
                dialogs
            }
        }
    }

    /**
     * Dismisses a dialog request by key.
     *
     * @param key The key of the request to dismiss.
     */
    fun dismiss(key: String) {
        // An unknown key leaves the list unchanged; remaining requests keep their order.
        queued.update { dialogs ->
            dialogs.filterNot { it.key == key }
        }
    }
}
