// Stand-in host: binds a control model of a registered view binder's kind, built from values the run supplies (-Dstandin.view.text, .number, .flag, .<EnumName>; a held control is of another registered kind), and prints the Swing view's structure.
package standin

import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.awt.Component
import java.awt.Container
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JLabel

object ViewBinderJob : JobKind("com.intellij.rdclient.viewBinder", "viewBinder") {
  override fun run(project: Project, reg: Registration): String {
    val binder = ExtensionInstances.instance(reg)
    val bind = binder.javaClass.methods.first { it.name == "bind" && it.parameterCount == 2 && !it.isBridge && it.parameterTypes[1] == Lifetime::class.java }
    val modelClass = bind.parameterTypes[0]
    val model = RunValues.build(modelClass, "standin.view", ::boundModels) ?: return "cannot build a ${modelClass.simpleName} from the run's values"
    val lifetime = LifetimeDefinition()
    val view = FrontendBackend.onEdt { bind.invoke(binder, model, lifetime) as JComponent }
    val out = StringBuilder("${modelClass.simpleName} -> ")
    describe(view, 0, out)
    lifetime.terminate()
    return out.toString().trimEnd()
  }

  /** The model classes of the registered binders; a control that holds another is built around the first that can be built. */
  private fun boundModels(): List<Class<*>> = Host.extensions(ep).map { r ->
    ExtensionInstances.instance(r).javaClass.methods.first { it.name == "bind" && it.parameterCount == 2 && !it.isBridge && it.parameterTypes[1] == Lifetime::class.java }.parameterTypes[0]
  }

  private fun describe(c: Component, depth: Int, out: StringBuilder) {
    out.append("  ".repeat(depth)).append(c.javaClass.simpleName.ifEmpty { c.javaClass.superclass.simpleName })
    when (c) {
      is JLabel -> out.append(" \"").append(c.text ?: "").append('"')
      is AbstractButton -> out.append(" \"").append(c.text ?: "").append('"')
    }
    if (!c.isVisible) out.append(" (hidden)")
    out.append('\n')
    if (c is Container) for (child in c.components) describe(child, depth + 1, out)
  }
}
