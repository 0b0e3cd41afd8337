package com.github.zenvonia.zhihu

import com.github.zenvonia.zhihu.viewmodel.ArticleAnswerSwitchState
import org.koin.dsl.module

/**
 * App-wide state shared between screens. UpdateController is not bound yet: its class is missing.
 */
val zhihuSharedModule = module {
    // One instance, so the article overlay and the transitions around it see the same switch.
    single { ArticleAnswerSwitchState() }
}
