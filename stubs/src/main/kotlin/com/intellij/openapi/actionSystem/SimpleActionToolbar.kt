// Stand-in for the toolbar that the platform's ActionManager makes for a group.
package com.intellij.openapi.actionSystem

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
