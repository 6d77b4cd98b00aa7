// Stand-in host: a job per demo tab a part declares (a class in a `demo` package with `content(Lifetime)` making a BeControl): the tab is built on a model from the run's -Dstandin.demo.* values and its control tree printed.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

object DemoTabJobs {
  fun jobs(): List<Job> = PartClasses.all.filter { (_, name) -> ".demo." in name && '$' !in name }.mapNotNull { (plugin, name) ->
    val cls = PartClasses.load(name) ?: return@mapNotNull null
    val content = cls.methods.firstOrNull { it.name == "content" && it.parameterTypes.contentEquals(arrayOf(Lifetime::class.java)) && BeControl::class.java.isAssignableFrom(it.returnType) }
                  ?: return@mapNotNull null
    Job("demo:" + cls.simpleName, plugin) { _: Project ->
      val tab = RunValues.build(cls, "standin.demo") ?: return@Job "cannot build a ${cls.simpleName} from the run's values"
      val lifetime = LifetimeDefinition()
      val control = content.invoke(tab, lifetime) as BeControl
      val out = StringBuilder()
      describe(control, 0, out)
      lifetime.terminate()
      out.toString().trimEnd()
    }
  }

  /** The control's class and its simple values, then the controls it holds, indented. */
  private fun describe(control: Any, depth: Int, out: StringBuilder) {
    out.append("  ".repeat(depth)).append(control.javaClass.simpleName)
    val children = ArrayList<Pair<String?, Any>>()
    for (getter in control.javaClass.methods.filter { it.parameterCount == 0 && it.name.startsWith("get") && it.declaringClass != Any::class.java }.sortedBy { it.name }) {
      val v = runCatching { getter.invoke(control) }.getOrNull() ?: continue
      val name = getter.name.removePrefix("get").replaceFirstChar { it.lowercase() }
      when {
        v is String && v.isNotEmpty() -> out.append(" $name=\"$v\"")
        v is BeControl -> children += null to v
        v is List<*> -> for (e in v) when {
          e is BeControl -> children += null to e
          e is Pair<*, *> && e.second is BeControl -> children += e.first.toString() to e.second!!
        }
      }
    }
    out.append('\n')
    for ((label, child) in children) {
      if (label != null) out.append("  ".repeat(depth + 1)).append("[").append(label).append("]\n")
      describe(child, depth + if (label != null) 2 else 1, out)
    }
  }
}
