// Stand-in host: a job per Kotlin file facade in a part's `unnamed` package (files of top-level values with no class of their own): prints each top-level value.
package standin

import com.intellij.openapi.project.Project
import java.lang.reflect.Modifier

object GlobalsJobs {
  fun jobs(): List<Job> = PartClasses.all.filter { (_, name) -> name.startsWith("unnamed.") && '$' !in name && name.count { it == '.' } == 1 }.mapNotNull { (plugin, name) ->
    val cls = PartClasses.load(name) ?: return@mapNotNull null
    // Kind 2 is a file facade: the class Kotlin makes for a file's top-level declarations.
    if (cls.getAnnotation(Metadata::class.java)?.kind != 2) return@mapNotNull null
    Job("globals:" + cls.simpleName.removeSuffix("Kt"), plugin) { _: Project -> values(cls) }
  }

  private fun values(facade: Class<*>): String {
    val getters = facade.methods.filter { Modifier.isStatic(it.modifiers) && it.parameterCount == 0 && it.name.startsWith("get") && it.returnType != Void.TYPE }
    if (getters.isEmpty()) return "${facade.name} declares no top-level values"
    return getters.sortedBy { it.name }.joinToString("\n", "${facade.name}:\n") { g ->
      val name = g.name.removePrefix("get").let { if (it.all { c -> !c.isLowerCase() }) it else it.replaceFirstChar(Char::lowercase) }
      val value = g.invoke(null)
      val shown = when (value) {
        is IntArray -> "int[${value.size}] ${value.contentToString()}"
        is LongArray -> "long[${value.size}] ${value.contentToString()}"
        is Array<*> -> "${g.returnType.componentType.simpleName}[${value.size}] ${value.contentToString()}"
        null -> "null"
        else -> "${g.returnType.simpleName} $value"
      }
      "  $name = $shown"
    }
  }
}
