// Stand-in for the platform's small utilities: opening sources from a data context, producers, restart arguments, system properties, URL fragments.
package com.intellij.util

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import java.net.URI
import java.net.URLDecoder

fun interface Producer<T> {
  fun produce(): T
}

object OpenSourceUtil {
  /** The files that the data context names, opened by the host's file editor manager; the host here keeps the request. */
  val opened = java.util.concurrent.CopyOnWriteArrayList<com.intellij.openapi.vfs.VirtualFile>()

  @JvmStatic fun openSourcesFrom(context: DataContext, requestFocus: Boolean) {
    context.getData(CommonDataKeys.VIRTUAL_FILE_ARRAY)?.let { opened.addAll(it); return }
    context.getData(CommonDataKeys.VIRTUAL_FILE)?.let { opened += it }
  }
}

object Restarter {
  @JvmStatic fun setMainAppArgs(args: List<String>) {}
}

object SystemProperties {
  @JvmStatic fun getUserName(): String = System.getProperty("user.name")
}

/** The name=value pairs of the URI's fragment. */
fun getFragmentParameters(uri: URI): Map<String, String> {
  val fragment = uri.rawFragment ?: return emptyMap()
  return fragment.split('&').filter { it.isNotEmpty() }.associate { part ->
    val i = part.indexOf('=')
    val name = URLDecoder.decode(if (i < 0) part else part.substring(0, i), Charsets.UTF_8)
    val value = if (i < 0) "" else URLDecoder.decode(part.substring(i + 1), Charsets.UTF_8)
    name to value
  }
}
