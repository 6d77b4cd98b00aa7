/*
 * A multi-line plain-text prompt editor for the new-solution dialog that is at least 500 scaled
 * pixels wide and between 30 and 70 scaled pixels tall by preference. The init block registers
 * configureEditor as a settings provider for the editor that createEditor builds. createEditor
 * makes the content, scroll pane and viewport transparent, keeps the placeholder visible while
 * focused and puts the caret at offset 0. uiDataSnapshot then exposes that editor, and its text
 * editor wrapper, to actions.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.components.mainContent

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.actions.IncrementalFindAction
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider
import com.intellij.openapi.fileTypes.FileTypes
import com.intellij.openapi.project.Project
import com.intellij.ui.EditorTextField
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import kotlin.math.max
import kotlin.math.min

class PromptInputTextField(project: Project) : EditorTextField(project, FileTypes.PLAIN_TEXT) {
    init {
        setOneLineMode(false)
        setFontInheritedFromLAF(true)
        addSettingsProvider(this::configureEditor)
    }

    override fun getMinimumSize(): Dimension {
        val superDim = super.getMinimumSize()
        return Dimension(superDim.width, max(JBUI.scale(30), superDim.height))
    }

    override fun getPreferredSize(): Dimension {
        val superDim = super.getPreferredSize()
        val width = max(superDim.width, JBUIScale.scale(500))
        // The height follows the content, clamped to 30..70 scaled pixels: at scale 1, a super
        // height of 120 gives 70 and a super height of 20 gives 30.
        val height = max(JBUI.scale(30), min(superDim.height, JBUI.scale(70)))
        return Dimension(width, height)
    }

    override fun getMaximumSize(): Dimension {
        val superDim = super.getMaximumSize()
        val width = max(superDim.width, JBUIScale.scale(500))
        val height = max(JBUI.scale(30), superDim.height)
        return Dimension(width, height)
    }

    override fun createEditor(): EditorEx {
        val editor = super.createEditor() as EditorImpl
        editor.setVerticalScrollbarVisible(true)
        // The padding goes on the field itself: 10 on the top, left and bottom, and none on the
        // right.
        border = JBUI.Borders.empty(10, 10, 10, 0)
        editor.setShowPlaceholderWhenFocused(true)
        // Moving the caret reads the document, so it runs inside a read action.
        ReadAction.run<Throwable> { this.moveCaretToStart(editor) }
        editor.scrollPane.border = JBUI.Borders.empty()

        // All three layers are made non-opaque so the field's own background shows through.
        editor.contentComponent.isOpaque = false
        editor.scrollPane.isOpaque = false

        editor.scrollPane.viewport.isOpaque = false

        return editor
    }

    override fun uiDataSnapshot(sink: DataSink) {
        super.uiDataSnapshot(sink)
        val editor = this.editor ?: return
        sink[CommonDataKeys.HOST_EDITOR] = editor
        sink[PlatformCoreDataKeys.FILE_EDITOR] = TextEditorProvider.getInstance().getTextEditor(editor)
    }

    /**
     * Left empty so the base class adds no border of its own; the padding set in createEditor
     * stays the only border.
     */
    override fun setupBorder(editor: EditorEx) {
    }

    private fun configureEditor(editor: EditorEx) {
        // Incremental find is switched off for this editor.
        editor.putUserData(IncrementalFindAction.SEARCH_DISABLED, true)
        val colorScheme = editor.colorsScheme
        colorScheme.lineSpacing = 1.0f
        val settings = editor.settings
        // Long prompts soft-wrap at the field edge, but the wrap markers are not painted.
        settings.isUseSoftWraps = true
        settings.isPaintSoftWraps = false
        editor.setEmbeddedIntoDialogWrapper(true)

        editor.contentComponent.isOpaque = false
    }

    private fun moveCaretToStart(editor: EditorImpl) {
        editor.caretModel.moveToOffset(0)
    }
}
