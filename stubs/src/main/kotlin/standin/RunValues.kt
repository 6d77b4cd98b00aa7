// Stand-in host: builds a model value from what the run supplies: system properties <prefix>.text, .number, .flag and .<EnumName>; other values are built in turn.
package standin

object RunValues {
  /** A value of [cls] made by the first constructor that takes the run's values; [candidates] offers concrete classes for an abstract one. */
  fun build(cls: Class<*>, prefix: String, candidates: () -> List<Class<*>> = { emptyList() }): Any? =
    cls.constructors.filter { !it.isSynthetic }.sortedBy { it.parameterCount }.firstNotNullOfOrNull { c ->
      runCatching { c.newInstance(*c.parameterTypes.map { value(it, prefix, candidates) }.toTypedArray()) }.getOrNull()
    }

  fun value(type: Class<*>, prefix: String, candidates: () -> List<Class<*>> = { emptyList() }): Any? = when {
    type == String::class.java -> System.getProperty("$prefix.text") ?: ""
    type.isEnum -> type.enumConstants.firstOrNull { (it as Enum<*>).name == System.getProperty("$prefix.${type.simpleName}") } ?: type.enumConstants.first()
    type == java.lang.Boolean.TYPE || type == java.lang.Boolean::class.java -> System.getProperty("$prefix.flag").toBoolean()
    type == Integer.TYPE || type == Integer::class.java -> System.getProperty("$prefix.number")?.toInt() ?: 0
    type == java.lang.Long.TYPE || type == java.lang.Long::class.java -> System.getProperty("$prefix.number")?.toLong() ?: 0L
    type == java.lang.Float.TYPE || type == java.lang.Float::class.java -> System.getProperty("$prefix.number")?.toFloat() ?: 0f
    type == java.util.UUID::class.java -> java.util.UUID.nameUUIDFromBytes((System.getProperty("$prefix.text") ?: "").toByteArray())
    type == ByteArray::class.java -> (System.getProperty("$prefix.text") ?: "").toByteArray()
    List::class.java.isAssignableFrom(type) -> emptyList<Any>()
    type.isInterface || java.lang.reflect.Modifier.isAbstract(type.modifiers) ->
      (candidates() + samePackage(type)).filter { type.isAssignableFrom(it) && !java.lang.reflect.Modifier.isAbstract(it.modifiers) && it.constructors.none { c -> c.parameterTypes.any { p -> p.isAssignableFrom(type) } } }
        .firstNotNullOfOrNull { build(it, prefix, candidates) }
    else -> build(type, prefix, candidates)
  }

  /** The classes beside [type] in its class folder. */
  private fun samePackage(type: Class<*>): List<Class<*>> {
    val url = type.getResource(type.simpleName + ".class")?.takeIf { it.protocol == "file" } ?: return emptyList()
    return java.io.File(url.toURI()).parentFile.listFiles().orEmpty().filter { it.name.endsWith(".class") && '$' !in it.name }.sortedBy { it.name }
      .mapNotNull { runCatching { Class.forName(type.packageName + "." + it.name.removeSuffix(".class"), false, type.classLoader) }.getOrNull() }
  }
}
