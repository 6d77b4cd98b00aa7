// Stand-in for the platform's customised groups: a group whose children the user changed, over the original one.
package com.intellij.ide.ui.customization

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionWithDelegate
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

open class CustomisedActionGroup(override val delegate: ActionGroup, private val children: List<AnAction>) : ActionGroup(), ActionWithDelegate<ActionGroup> {
  override fun getChildren(e: AnActionEvent?): Array<AnAction> = children.toTypedArray()
}
