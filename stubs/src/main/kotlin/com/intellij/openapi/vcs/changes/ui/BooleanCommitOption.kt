// Stand-in for the platform's check box commit options: a check box bound to a setting, optionally with a link.
package com.intellij.openapi.vcs.changes.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.CheckinProjectPanel
import com.intellij.openapi.vcs.checkin.CheckinHandler
import com.intellij.openapi.vcs.ui.RefreshableOnComponent
import com.intellij.ui.components.labels.LinkLabel
import javax.swing.JCheckBox
import javax.swing.JComponent
import kotlin.reflect.KMutableProperty0

open class BooleanCommitOption(private val project: Project?, val text: String, val disableWhenDumb: Boolean,
                               private val property: KMutableProperty0<Boolean>) : RefreshableOnComponent {
  constructor(panel: CheckinProjectPanel, text: String, disableWhenDumb: Boolean, property: KMutableProperty0<Boolean>)
    : this(panel.project, text, disableWhenDumb, property)

  protected val checkBox = JCheckBox(text)

  override fun getComponent(): JComponent = checkBox
  override fun saveState() { property.set(checkBox.isSelected) }

  /** A commit option with a link beside its check box; [update] changes the link's text. */
  interface LinkContext {
    fun update(text: String)
  }

  private class WithLink(project: Project, text: String, disableWhenDumb: Boolean, property: KMutableProperty0<Boolean>,
                         linkText: String, onLink: (LinkLabel<LinkContext>?, LinkContext?) -> Unit)
    : BooleanCommitOption(project, text, disableWhenDumb, property), LinkContext {
    val link: LinkLabel<LinkContext> = LinkLabel(linkText, null)

    private val panel = javax.swing.JPanel(java.awt.FlowLayout(java.awt.FlowLayout.LEADING, 0, 0)).apply { add(checkBox); add(link) }

    init {
      link.setListener({ source, data -> onLink(source, data) }, this)
    }

    override fun getComponent(): JComponent = panel

    override fun update(text: String) { link.text = text }
  }

  companion object {
    @JvmStatic
    fun create(project: Project, checkinHandler: CheckinHandler?, disableWhenDumb: Boolean, text: String,
               property: KMutableProperty0<Boolean>): RefreshableOnComponent = BooleanCommitOption(project, text, disableWhenDumb, property)

    @JvmStatic
    fun createLink(project: Project, checkinHandler: CheckinHandler?, disableWhenDumb: Boolean, text: String, property: KMutableProperty0<Boolean>,
                   linkText: String, onLink: (LinkLabel<LinkContext>?, LinkContext?) -> Unit): RefreshableOnComponent =
      WithLink(project, text, disableWhenDumb, property, linkText, onLink)
  }
}
