package com.github.zenvonia.zhihu

import android.app.Application

/**
 * Robolectric runs each test in a new Application of the name "Test" + the manifest's one when
 * that class exists: a plain one, so tests start no Koin of their own unless they ask for it.
 */
class TestZhihuApplication : Application()
