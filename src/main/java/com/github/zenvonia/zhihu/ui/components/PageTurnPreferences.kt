/*
 * Key strings for page-turn settings, with defaults for five of them; the FAB-visibility and
 * volume-key keys have no default here.
 */
package com.github.zenvonia.zhihu.ui.components

const val PREF_SHOW_PAGE_TURN_FAB = "showPageTurnFab"
const val PREF_PAGE_TURN_SWITCH_ANSWER = "pageTurnSwitchAnswer"
const val PREF_SHOW_PAGE_TURN_GUIDE = "showPageTurnGuide"
const val PREF_PAGE_TURN_PERCENT = "pageTurnPercent"
const val PREF_SHOW_CONTENT_END_MARKER = "showContentEndMarker"
const val PREF_VOLUME_KEY_PAGE_TURN = "volumeKeyPageTurn"
const val PREF_FAB_OPACITY = "fabOpacity"

/**
 * Integer default paired with PREF_PAGE_TURN_PERCENT.
 */
const val DEFAULT_PAGE_TURN_PERCENT = 90

const val DEFAULT_SHOW_PAGE_TURN_GUIDE = false
const val DEFAULT_PAGE_TURN_SWITCH_ANSWER = true
const val DEFAULT_SHOW_CONTENT_END_MARKER = false
const val DEFAULT_FAB_OPACITY = 100
