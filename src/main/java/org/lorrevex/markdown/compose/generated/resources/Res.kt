/*
 * Acts as the entry point to this module's bundled resources. readBytes and getUri both prepend
 * the module's composeResources directory to a relative path. The empty nested objects give
 * generated extension properties a receiver to hang on.
 */
@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package org.lorrevex.markdown.compose.generated.resources

import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

object Res {
    suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/org.lorrevex.markdown.compose.generated.resources/" + path)

    fun getUri(path: String): String =
        getResourceUri("composeResources/org.lorrevex.markdown.compose.generated.resources/" + path)

    object array

    object drawable
    object font
    object plurals
    object string
}
