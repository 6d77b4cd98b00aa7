// Stand-in for the platform's live templates: the template being edited in an editor, if any.
package com.intellij.codeInsight.template.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

class TemplateState {
  var isFinished: Boolean = false
}

object TemplateManagerImpl {
  @JvmField val TEMPLATE_STATE_KEY: Key<TemplateState> = Key.create("TEMPLATE_STATE_KEY")
  @JvmStatic fun getTemplateState(editor: Editor): TemplateState? = editor.getUserData(TEMPLATE_STATE_KEY)
}
