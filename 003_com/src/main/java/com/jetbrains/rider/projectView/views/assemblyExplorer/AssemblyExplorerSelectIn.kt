package com.jetbrains.rider.projectView.views.assemblyExplorer

import com.intellij.ide.SelectInContext
import com.intellij.ide.SelectInTarget
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer

internal val LOG: Logger = Logger.getInstance(SelectInAssemblyExplorerImpl::class.java)

internal fun <T : FileEditor> T.nullIfInvalid(): T? = takeIf { it.isValid }

internal fun VirtualFile.nullIfInvalid(): VirtualFile? = takeIf { it.isValid }

internal fun Editor.nullIfDisposed(): Editor? = takeIf { !it.isDisposed }

const val ASSEMBLY_EXPLORER_TOOL_WINDOW_ID: String = "AssemblyExplorer"

private val SELECT_IN_TARGET_EP = ExtensionPointName<SelectInTarget>("com.intellij.selectInTarget")

/**
 * What to select in the Assembly Explorer: the file of an editor. The file is kept as a smart
 * pointer so a file renamed or re-parsed meanwhile is still found.
 */
open class SimpleSelectInContext(
    final override val project: Project,
    val psiFilePointer: SmartPsiElementPointer<PsiFile>,
    val fileEditor: FileEditor,
) : SelectInContext {
    override val virtualFile: VirtualFile
        get() = psiFilePointer.element?.virtualFile ?: fileEditor.file ?: error("the file of $fileEditor is gone")

    override val selectorInFile: Any? get() = psiFilePointer.element

    /**
     * Selects the file in the Assembly Explorer when a registered target can show it; focuses the
     * tool window only when the user asked ([invokedManually]). False when no target could.
     */
    fun selectInCurrentTarget(invokedManually: Boolean): Boolean {
        val target = SELECT_IN_TARGET_EP.extensionList
                       .filter { it.getToolWindowId() == ASSEMBLY_EXPLORER_TOOL_WINDOW_ID }
                       .firstOrNull { it.canSelect(this) }
                     ?: return false.also { LOG.debug("No Assembly Explorer target can select $virtualFile") }
        target.selectIn(this, invokedManually)
        return true
    }

    override fun toString(): String = "${javaClass.simpleName}(${fileEditor.file})"
}

class EditorSelectInContext(project: Project, psiFilePointer: SmartPsiElementPointer<PsiFile>, val textEditor: TextEditor)
    : SimpleSelectInContext(project, psiFilePointer, textEditor) {
    override val selectorInFile: Any?
        get() = psiFilePointer.element
}
