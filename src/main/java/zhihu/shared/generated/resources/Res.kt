/*
 * Res is the base object for the shared package's resources. It resolves relative paths against
 * this package's composeResources folder.
 */
package zhihu.shared.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  @OptIn(InternalResourceApi::class)
  internal suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/zhihu.shared.generated.resources/" + path)

  @OptIn(InternalResourceApi::class)
  internal fun getUri(path: String): String =
      getResourceUri("composeResources/zhihu.shared.generated.resources/" + path)

  object drawable

  object string

  object array

  object plurals

  object font
}
