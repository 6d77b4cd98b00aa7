package com.jetbrains.rider.xaml.splitEditor

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.DumbAwareAction

/** An action of the XAML split editor's toolbar; disabled outside such an editor. */
abstract class XamlSplitEditorActionBase(text: String) : DumbAwareAction(text) {
  protected fun editor(e: AnActionEvent): XamlSplitEditorImpl? = e.getData(PlatformCoreDataKeys.FILE_EDITOR) as? XamlSplitEditorImpl

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = editor(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    editor(e)?.let { perform(it) }
  }

  protected abstract fun perform(editor: XamlSplitEditorImpl)

  override fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.EDT
}

class EditorOnlyAction : XamlSplitEditorActionBase("Editor Only") {
  override fun perform(editor: XamlSplitEditorImpl) = editor.setLayout(XamlSplitEditorSplitLayout.EditorOnly)
}

class EditorAndPreviewAction : XamlSplitEditorActionBase("Editor and Preview") {
  override fun perform(editor: XamlSplitEditorImpl) = editor.setLayout(XamlSplitEditorSplitLayout.EditorAndPreview)
}

class PreviewOnlyAction : XamlSplitEditorActionBase("Preview Only") {
  override fun perform(editor: XamlSplitEditorImpl) = editor.setLayout(XamlSplitEditorSplitLayout.PreviewOnly)
}

class ChangeEditorOrientationAction : XamlSplitEditorActionBase("Change Orientation") {
  override fun perform(editor: XamlSplitEditorImpl) = editor.toggleOrientation()
}

class SwapPreviewAndTextEditorAction : XamlSplitEditorActionBase("Swap Preview and Editor") {
  override fun perform(editor: XamlSplitEditorImpl) = editor.swapPreviewAndCodeEditors()
}
