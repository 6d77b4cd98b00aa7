// Stand-in for the platform's What's New content: a provider names a resource that the host reads and shows.
package com.intellij.platform.whatsNew

import com.intellij.openapi.extensions.ExtensionPointName

interface ContentSource {
  fun isAvailable(): Boolean
  fun getContent(): String
}

class ResourceContentSource(private val classLoader: ClassLoader, private val resourceName: String) : ContentSource {
  override fun isAvailable(): Boolean = classLoader.getResource(resourceName) != null
  override fun getContent(): String =
    classLoader.getResourceAsStream(resourceName)?.use { String(it.readBytes(), Charsets.UTF_8) }
    ?: throw java.io.FileNotFoundException(resourceName)
}

abstract class WhatsNewInVisionContentProvider {
  /** The resource, in the provider's own jar, that holds the content. */
  open val resourceName: String get() = "whatsNew/content.json"
  abstract fun getResource(): ContentSource

  companion object {
    @JvmField val EP_NAME: ExtensionPointName<WhatsNewInVisionContentProvider> = ExtensionPointName("com.intellij.whatsNewInVisionContentProvider")
  }
}
