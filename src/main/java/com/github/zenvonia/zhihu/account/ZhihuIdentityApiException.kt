/*
 * Exception that carries a numeric status code and can be caught as an IllegalStateException.
 */
package com.github.zenvonia.zhihu.account

class ZhihuIdentityApiException(message: String, val statusCode: Int) : IllegalStateException(message)
