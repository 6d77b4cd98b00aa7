// Stand-in for the platform's workspace-model file URLs: a URL string, its name and parent, made by a manager.
package com.intellij.platform.workspace.storage.url

interface VirtualFileUrl {
  val url: String
  val fileName: String get() = url.trimEnd('/').substringAfterLast('/')
  val presentableUrl: String get() = url.removePrefix("file://")
  val parent: VirtualFileUrl?
  fun append(relativePath: String): VirtualFileUrl
}

interface VirtualFileUrlManager {
  fun getOrCreateFromUrl(uri: String): VirtualFileUrl
  fun fromPath(path: String): VirtualFileUrl = getOrCreateFromUrl("file://" + path.replace('\\', '/'))
}

/** URLs interned by their string, so equal URLs are one object. */
class VirtualFileUrlManagerImpl : VirtualFileUrlManager {
  private val urls = java.util.concurrent.ConcurrentHashMap<String, VirtualFileUrl>()

  override fun getOrCreateFromUrl(uri: String): VirtualFileUrl {
    val normalized = if (uri.length > "file:///".length) uri.trimEnd('/') else uri
    return urls.getOrPut(normalized) { Url(normalized, this) }
  }

  private class Url(override val url: String, private val manager: VirtualFileUrlManagerImpl) : VirtualFileUrl {
    override val parent: VirtualFileUrl?
      get() {
        val path = url.removePrefix("file://")
        val cut = path.trimEnd('/').lastIndexOf('/')
        return if (cut <= 0) null else manager.getOrCreateFromUrl("file://" + path.substring(0, cut))
      }
    override fun append(relativePath: String): VirtualFileUrl = manager.getOrCreateFromUrl(url.trimEnd('/') + "/" + relativePath.trimStart('/'))
    override fun toString(): String = url
  }
}

/** True when this URL is [other] or lies under it. */
fun VirtualFileUrl.isEqualOrParentOf(other: VirtualFileUrl): Boolean =
  other.url == url || other.url.startsWith(url.trimEnd('/') + "/")
