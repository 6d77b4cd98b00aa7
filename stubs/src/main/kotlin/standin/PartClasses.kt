// Stand-in host: the classes in the class folders of the loaded parts, for jobs that the host finds by what a class declares rather than by registration.
package standin

import java.io.File

object PartClasses {
  /** (part, class name) of each top-level or nested class of each part loaded from a class folder. */
  val all: List<Pair<String, String>> by lazy {
    Host.boot()
    Host::class.java.classLoader.getResources("META-INF/plugin.xml").toList().zip(Host.plugins).flatMap { (url, plugin) ->
      if (url.protocol != "file") return@flatMap emptyList()
      val root = File(url.toURI()).parentFile.parentFile
      root.walk().filter { it.isFile && it.name.endsWith(".class") }
        .map { plugin to it.relativeTo(root).path.removeSuffix(".class").replace(File.separatorChar, '.') }.sortedBy { it.second }.toList()
    }
  }

  /** The part that holds the class, or null when no loaded part does. */
  fun partOf(name: String): String? = all.firstOrNull { it.second == name }?.first

  fun load(name: String): Class<*>? = runCatching { Class.forName(name, false, Host::class.java.classLoader) }.getOrNull()
}
