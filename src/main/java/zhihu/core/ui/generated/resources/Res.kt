/*
 * Res groups this package's resources. readBytes and getUri put this package's composeResources
 * folder in front of a relative path before the Compose resources library handles it. The nested
 * objects give the per-kind extension properties a receiver.
 */
package zhihu.core.ui.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  @OptIn(InternalResourceApi::class)
  internal suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/zhihu.core.ui.generated.resources/" + path)

  @OptIn(InternalResourceApi::class)
  internal fun getUri(path: String): String =
      getResourceUri("composeResources/zhihu.core.ui.generated.resources/" + path)

  object drawable

  object string

  object array

  object plurals

  object font
}
