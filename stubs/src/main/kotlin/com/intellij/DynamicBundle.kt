// Stand-in for the platform's message bundles: texts from a properties bundle on the class path, placeholders filled by MessageFormat.
package com.intellij

import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

open class AbstractBundle(private val loaderClass: Class<*>, private val pathToBundle: String) {
  val resourceBundle: ResourceBundle by lazy { ResourceBundle.getBundle(pathToBundle, java.util.Locale.ROOT, loaderClass.classLoader) }

  fun getMessage(key: String, vararg params: Any?): String = message(resourceBundle, key, *params)

  /** Named apart on the JVM, so bundles may declare their own messagePointer(key, vararg params). */
  @JvmName("messagePointerOf")
  fun messagePointer(key: String, vararg params: Any?): Supplier<String> = Supplier { getMessage(key, *params) }

  fun containsKey(key: String): Boolean = resourceBundle.containsKey(key)

  companion object {
    @JvmStatic
    fun message(bundle: ResourceBundle, key: String, vararg params: Any?): String {
      val text = bundle.getString(key)
      return if (params.isEmpty()) text else MessageFormat(text).format(params)
    }
  }
}

open class DynamicBundle(loaderClass: Class<*>, pathToBundle: String) : AbstractBundle(loaderClass, pathToBundle) {
  constructor(pathToBundle: String) : this(DynamicBundle::class.java, pathToBundle)
}
