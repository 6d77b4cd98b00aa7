// Stand-in for the platform's URLs: a parsed address with its scheme, authority and path.
package com.intellij.util

import java.net.URI

interface Url {
  val scheme: String?
  val authority: String?
  val path: String
  fun toExternalForm(): String
}

private class UriUrl(private val uri: URI) : Url {
  override val scheme: String? get() = uri.scheme
  override val authority: String? get() = uri.authority
  override val path: String get() = uri.path ?: ""
  override fun toExternalForm(): String = uri.toString()
  override fun toString(): String = toExternalForm()
  override fun equals(other: Any?): Boolean = other is UriUrl && other.uri == uri
  override fun hashCode(): Int = uri.hashCode()
}

object Urls {
  /** The URL of [text]; null when it is not one. */
  @JvmStatic fun parse(text: String, asLocalIfNoScheme: Boolean): Url? = runCatching {
    val uri = URI(text.trim())
    if (uri.scheme == null && !asLocalIfNoScheme) null else UriUrl(uri)
  }.getOrNull()
}
