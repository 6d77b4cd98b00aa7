// Stand-in for the platform's extension points: the extensions are what the parts' plugin.xml files register.
package com.intellij.openapi.extensions

import com.intellij.application.options.editor.EditorOptionsProviderEP
import com.intellij.openapi.options.ConfigurableEP
import com.intellij.openapi.project.Project
import standin.Host
import standin.Instances
import standin.Registration
import java.util.concurrent.ConcurrentHashMap

class ExtensionPointName<T : Any>(val name: String) {
  val extensionList: List<T> get() = ExtensionInstances.of(name)

  /** An array of the element type that the point's declaration names (`<extensionPoint interface=...>`). */
  @Suppress("UNCHECKED_CAST")
  val extensions: Array<T> get() {
    val list = extensionList
    val type = Host.extensionPoints[name]?.let { Instances.loadClass(it) } ?: Any::class.java
    return (java.lang.reflect.Array.newInstance(type, list.size) as Array<Any?>).also { list.forEachIndexed { i, e -> it[i] = e } } as Array<T>
  }

  fun getExtensions(project: Project? = null): List<T> = extensionList

  /** The point itself, to take registrations out of. */
  fun getPoint(area: ExtensionsArea?): ExtensionPoint<T> = ExtensionPoint(name)

  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull(predicate)

  fun forEachExtensionSafe(consumer: (T) -> Unit) = extensionList.forEach { runCatching { consumer(it) } }

  fun <R : Any> computeSafeIfAny(f: (T) -> R?): R? = extensionList.firstNotNullOfOrNull(f)

  override fun toString(): String = name

  companion object {
    @JvmStatic fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}

/** The instances made for each registration, once. */
object ExtensionInstances {
  private val made = ConcurrentHashMap<Registration, Any>()
  /** Bean extension points register how to build their bean from an element; the rest name a class to create. */
  val beanFactories = ConcurrentHashMap<String, (Registration) -> Any>()

  init {
    for ((ep, bean) in listOf("com.intellij.applicationConfigurable" to ::ConfigurableEP, "com.intellij.editorOptionsProvider" to ::EditorOptionsProviderEP)) {
      beanFactories[ep] = { reg ->
        bean().apply {
          id = reg.attributes["id"]; displayName = reg.attributes["displayName"]; instanceClass = reg.attributes["instance"]
          providerClass = reg.attributes["provider"]; bundle = reg.attributes["bundle"]; key = reg.attributes["key"]
        }
      }
    }
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> of(ep: String): List<T> {
    Host.boot()
    return Host.extensions(ep).map { reg -> instance(reg) as T }
  }

  fun instance(reg: Registration): Any = made.getOrPut(reg) {
    beanFactories[reg.ep]?.invoke(reg)
      ?: Instances.create(Instances.loadClass(reg.implementation ?: error("no class in ${reg.ep} of ${reg.plugin}")))
  }
}
