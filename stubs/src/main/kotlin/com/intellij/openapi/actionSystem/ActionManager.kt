// Stand-in for the platform's ActionManager: the actions and groups that plugin.xml files register, by id.
package com.intellij.openapi.actionSystem

import standin.Host
import standin.Instances

open class ActionManager {
  private val made = LinkedHashMap<String, AnAction>()

  @Synchronized
  open fun getAction(id: String): AnAction? {
    made[id]?.let { return it }
    val reg = Host.actions[id] ?: return com.intellij.openapi.editor.actions.BasicEditorActions.create(id)?.also { made[id] = it }
    val action = if (reg.className != null) Instances.create(Instances.loadClass(reg.className)) as AnAction else DefaultActionGroup()
    reg.element.getAttribute("text").takeIf { it.isNotEmpty() }?.let { action.templatePresentation.text = it }
    made[id] = action
    if (reg.isGroup && action is DefaultActionGroup) {
      Host.children(reg.element).mapNotNull { it.getAttribute("id").ifEmpty { null } }.forEach { child -> getAction(child)?.let { action.add(it) } }
    }
    return action
  }

  @Synchronized
  open fun getId(action: AnAction): String? = made.entries.firstOrNull { it.value === action }?.key

  @Synchronized
  open fun registerAction(id: String, action: AnAction) { made[id] = action }

  @Synchronized
  open fun replaceAction(id: String, action: AnAction) { made[id] = action }

  /** A toolbar of [group]'s actions: a row (or column) of buttons that run them. */
  open fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar = SimpleActionToolbar(place, group, horizontal)

  open fun getActionIdList(prefix: String): List<String> = (Host.actions.keys + made.keys).distinct().filter { it.startsWith(prefix) }

  companion object {
    private val manager by lazy { Host.boot(); com.intellij.openapi.actionSystem.ex.ActionManagerEx() }
    @JvmStatic fun getInstance(): ActionManager = manager
  }
}

/** A plain Swing toolbar: one button per action of the group, run with the target component's data. */
class SimpleActionToolbar(val place: String, val group: ActionGroup, val horizontal: Boolean) : ActionToolbar {
  private val panel = javax.swing.JPanel(java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0))
  private var target: javax.swing.JComponent? = null
  override fun getTargetComponent(): javax.swing.JComponent? = target
  override fun setTargetComponent(component: javax.swing.JComponent?) { target = component }

  init { updateActionsImmediately() }

  override fun getComponent(): javax.swing.JComponent = panel

  override fun updateActionsImmediately() {
    panel.removeAll()
    for (action in group.getChildren(null)) {
      if (action is Separator) { panel.add(javax.swing.JSeparator(if (horizontal) javax.swing.SwingConstants.VERTICAL else javax.swing.SwingConstants.HORIZONTAL)); continue }
      val button = javax.swing.JButton(action.templatePresentation.text ?: "")
      button.addActionListener {
        // The target answers data ids when it is a DataContext itself (as editors' components here are).
        val context = DataContext { id -> (target as? DataContext)?.getData(id) }
        action.actionPerformed(AnActionEvent.createFromDataContext(place, null, context))
      }
      panel.add(button)
    }
    panel.revalidate()
  }
}
