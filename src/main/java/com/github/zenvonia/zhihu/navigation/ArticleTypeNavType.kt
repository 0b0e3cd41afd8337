/*
 * Stores an ArticleType navigation argument as its enum constant's name, both in a Bundle and in
 * route strings, and reads it back by matching that exact name.
 */
package com.github.zenvonia.zhihu.navigation

import android.os.Bundle
import androidx.navigation.NavType
import androidx.savedstate.read
import androidx.savedstate.write

object ArticleTypeNavType : NavType<ArticleType>(isNullableAllowed = false) {
    override fun put(bundle: Bundle, key: String, value: ArticleType) {
        bundle.write { putString(key, value.name) }
    }

    override fun get(bundle: Bundle, key: String): ArticleType? {
        return bundle.read {
            if (contains(key) && !isNull(key)) {
                val name = getString(key)
                // A stored name that matches no constant gives null rather than throwing.
                ArticleType.entries.find { it.name == name }
            } else {
                null
            }
        }
    }

    override fun parseValue(value: String): ArticleType {
        // Text that matches no constant falls back to Article, so a bad route value still
        // resolves.
        return ArticleType.entries.find { it.name == value } ?: ArticleType.Article
    }

    override fun serializeAsValue(value: ArticleType): String {
        return value.name
    }
}
