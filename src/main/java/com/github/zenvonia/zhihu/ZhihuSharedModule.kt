package com.github.zenvonia.zhihu

import com.github.zenvonia.zhihu.ui.components.PageTurnDispatcher
import com.github.zenvonia.zhihu.update.UpdateController
import com.github.zenvonia.zhihu.viewmodel.AigcVoteService
import com.github.zenvonia.zhihu.viewmodel.ArticleAnswerSwitchState
import org.koin.dsl.module

/**
 * App-wide state shared between screens.
 */
val zhihuSharedModule = module {
    // One instance, so the article overlay and the transitions around it see the same switch.
    single { ArticleAnswerSwitchState() }
    // One instance, so the check at start and the settings screen share its state.
    single { UpdateController(get(), get(), get()) }
    // One client id for the run, as the read-credit reports expect.
    single { AigcVoteService(get()) }
    // One instance, so the volume keys in MainActivity reach the page-turn target a screen registered.
    single { PageTurnDispatcher() }
}
