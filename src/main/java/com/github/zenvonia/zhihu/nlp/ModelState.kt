package com.github.zenvonia.zhihu.nlp

/**
 * 模型状态
 */
sealed interface ModelState {
    /** 未初始化 */
    data object Uninitialized : ModelState

    /** 正在下载模型 */
    data class Downloading(
        val progress: Float,
    ) : ModelState

    /** 正在加载模型到内存 */
    data object Loading : ModelState

    /** 模型就绪 */
    data object Ready : ModelState

    /** 出错 */
    data class Error(
        val message: String,
    ) : ModelState
}
