/*
 * Gives the module's resources a single entry point. Its functions prefix relative paths with this
 * module's composeResources directory, and its empty nested objects serve as receivers for
 * generated resource properties.
 */
package zhihu.core.icons.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
public object Res {
  /**
   * Reading is suspend, so it must be called from a coroutine.
   */
  @ExperimentalResourceApi
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/zhihu.core.icons.generated.resources/" + path)

  /**
   * Resolves a path relative to this module's composeResources directory to a URI.
   */
  @ExperimentalResourceApi
  public fun getUri(path: String): String =
      getResourceUri("composeResources/zhihu.core.icons.generated.resources/" + path)

  /**
   * These objects hold no members; properties such as Res.drawable.web are declared as extensions
   * on them.
   */
  public object array

  public object drawable

  public object font

  public object plurals

  public object string
}
