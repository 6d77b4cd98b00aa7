// Stand-in host: binds a control model of a registered view binder's kind, built from values the run supplies (-Dstandin.view.text, .number, .flag, .<EnumName>: the constructor's values and each property of that type; a held control is of another registered kind), and prints the Swing view's structure.
package standin

import com.intellij.openapi.extensions.ExtensionInstances
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import java.awt.Component
import java.awt.Container
import java.awt.GraphicsEnvironment
import java.awt.IllegalComponentStateException
import java.lang.reflect.ParameterizedType
import javax.swing.AbstractButton
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JLabel

object ViewBinderJob : JobKind("com.intellij.rdclient.viewBinder", "viewBinder") {
  override fun run(project: Project, reg: Registration): String {
    val binder = ExtensionInstances.instance(reg)
    val bind = binder.javaClass.methods.first { it.name == "bind" && it.parameterCount == 2 && !it.isBridge && it.parameterTypes[1] == Lifetime::class.java }
    val modelClass = bind.parameterTypes[0]
    val model = RunValues.build(modelClass, "standin.view", ::boundModels) ?: return "cannot build a ${modelClass.simpleName} from the run's values"
    setProperties(model)
    val lifetime = LifetimeDefinition()
    val view = FrontendBackend.onEdt { bind.invoke(binder, model, lifetime) as JComponent }
    val out = StringBuilder("${modelClass.simpleName} -> ")
    describe(view, 0, out)
    press(model, view, lifetime)?.let { out.append(it).append('\n') }
    lifetime.terminate()
    return out.toString().trimEnd()
  }

  /** Sets each property of the model whose value type the run gives a value for, as the backend would before the view is bound. */
  private fun setProperties(model: Any) {
    for (g in model.javaClass.methods.filter { it.parameterCount == 0 && (IProperty::class.java.isAssignableFrom(it.returnType) || IOptProperty::class.java.isAssignableFrom(it.returnType)) }) {
      val type = (g.genericReturnType as? ParameterizedType)?.actualTypeArguments?.firstOrNull() as? Class<*> ?: continue
      val key = when {
        type == String::class.java -> "text"
        type.isEnum -> type.simpleName
        type == java.lang.Boolean::class.java -> "flag"
        Number::class.java.isAssignableFrom(type) -> "number"
        else -> continue
      }
      if (System.getProperty("standin.view.$key") == null) continue
      val property = g.invoke(model)
      property.javaClass.methods.first { it.name == "set" && it.parameterCount == 1 }.invoke(property, RunValues.value(type, "standin.view"))
    }
  }

  /** The model classes of the registered binders; a control that holds another is built around the first that can be built. */
  private fun boundModels(): List<Class<*>> = Host.extensions(ep).map { r ->
    ExtensionInstances.instance(r).javaClass.methods.first { it.name == "bind" && it.parameterCount == 2 && !it.isBridge && it.parameterTypes[1] == Lifetime::class.java }.parameterTypes[0]
  }

  /**
   * For a model with signals: presses the view as a user would (each button in it, or the widget's own press), in a window when
   * the machine has a screen, and lists the signals the model fired.
   */
  @Suppress("UNCHECKED_CAST")
  private fun press(model: Any, view: JComponent, lifetime: Lifetime): String? {
    val signals = model.javaClass.methods.filter { it.parameterCount == 0 && ISignal::class.java.isAssignableFrom(it.returnType) }
    if (signals.isEmpty()) return null
    val fired = ArrayList<String>()
    for (g in signals) (g.invoke(model) as ISignal<Any?>).advise(lifetime) { fired += g.name.removePrefix("get").replaceFirstChar { c -> c.lowercase() } + "(" + it + ")" }
    val own = view.javaClass.methods.firstOrNull { it.name in setOf("click", "press") && it.parameterCount == 0 }
    val presses: List<() -> Unit> = if (own != null) listOf({ own.invoke(view); Unit }) else buttons(view).map { b -> { b.doClick() } }
    val frame = if (GraphicsEnvironment.isHeadless()) null else FrontendBackend.onEdt { JFrame().apply { contentPane.add(view); pack(); isVisible = true } }
    for (p in presses) try { FrontendBackend.onEdt(p) } catch (e: Exception) {
      var c: Throwable = e
      while (c.cause != null && c !is IllegalComponentStateException) c = c.cause!!
      fired += if (c is IllegalComponentStateException) "no signal: the widget is not on a screen (this machine has none), so it has no bounds to report" else "press failed: $c"
    }
    frame?.let { FrontendBackend.onEdt { it.dispose() } }
    return "pressed ${presses.size} time(s): " + fired.ifEmpty { listOf("no signal fired") }.distinct().joinToString("; ")
  }

  private fun buttons(c: Component): List<AbstractButton> =
    if (c is AbstractButton) listOf(c) else (c as? Container)?.components?.flatMap { buttons(it) } ?: emptyList()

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
