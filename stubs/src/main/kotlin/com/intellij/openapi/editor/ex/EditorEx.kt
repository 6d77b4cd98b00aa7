// Stand-in for the platform's extended editor interface: an editor that also gives its data context.
package com.intellij.openapi.editor.ex

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor

interface EditorEx : Editor {
  /** The data context of the editor's component. */
  val dataContext: DataContext get() = DataManager.getInstance().getDataContext(contentComponent)
}
