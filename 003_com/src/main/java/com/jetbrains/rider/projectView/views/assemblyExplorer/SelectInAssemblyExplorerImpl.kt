/*
 * Runs the select-in-assembly-explorer action as a project service. Each request is launched as a
 * coroutine and serialized through a single-permit semaphore. It resolves either the given editor
 * or the currently selected editors to a smart PSI file pointer, and the first editor that yields
 * one is handed, on the EDT, to a select-in context chosen by editor type. An atomic counter of
 * launched but unfinished requests backs isBusy.
 */
package com.jetbrains.rider.projectView.views.assemblyExplorer

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.components.serviceOrNull
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.platform.util.coroutines.sync.OverflowSemaphore
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiElementPointer
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Service(Service.Level.PROJECT)
class SelectInAssemblyExplorerImpl(private val project: Project,
                                   private val coroutineScope: CoroutineScope) {
    /**
     * One permit keeps requests from running concurrently; with DROP_OLDEST overflow, an older
     * request still waiting for the permit may be dropped in favour of a newer one.
     */
    private val semaphore = OverflowSemaphore(1, BufferOverflow.DROP_OLDEST)
    /**
     * Counts requests launched but not yet finished, including those still waiting for the permit.
     */
    private val tasks = AtomicInteger()

    /**
     * True while any launched request has not yet reached its finally block.
     */
    internal val isBusy: Boolean
        get() = tasks.get() > 0

    private fun invokeWithSemaphore(name: String, task: suspend () -> Unit) {
        LOG.debug { "Attempting to start $name" }
        // UNDISPATCHED runs the body in the caller's thread up to its first suspension, so the
        // counter is already incremented when selectIn returns and isBusy reports true straight
        // away. ClientId.coroutineContext() carries the caller's client into the coroutine.
        coroutineScope.launch(CoroutineName(name) + ClientId.coroutineContext(), CoroutineStart.UNDISPATCHED) {
            try {
                tasks.incrementAndGet()
                semaphore.withPermit { task() }
            } finally {
                // Runs on success, failure or cancellation, including a request dropped while
                // waiting, so every increment is matched and the counter returns to zero.
                tasks.decrementAndGet()
                LOG.debug { "Finished $name" }
            }
        }
    }

    /**
     * Returns at once; the work happens asynchronously in the service's scope. A null fileEditor
     * means the currently selected editors are used instead.
     */
    fun selectIn(fileEditor: FileEditor?, invokedManually: Boolean) {
        invokeWithSemaphore("SelectInAssemblyExplorerImpl.selectInCurrentTarget") {
            doSelectIn(fileEditor, invokedManually)
        }
    }

    private suspend fun doSelectIn(fileEditor: FileEditor?, invokedManually: Boolean) {
        LOG.debug { "doSelectInCurrentTarget: fileEditor=$fileEditor, invokedManually=$invokedManually" }

        // If we're selecting for a specific file editor, just use that
        // Otherwise, use the selected editors. First file wins
        // Note that there's no need to care whether or not the editor is invalid or disposed. We'll check this later
        val editorsToUse = when {
            fileEditor != null -> listOf(fileEditor)
            else -> allEditors()
        }

        selectIn(invokedManually, editorsToUse)
    }

    private suspend fun selectIn(
        invokedManually: Boolean,
        editorsToUse: List<FileEditor>
    ) {
        // Editors are tried in order, and the loop stops after the first one that resolves to a
        // PSI file pointer, whether or not the selection then succeeds. If none resolves, nothing
        // is selected.
        for (editor in editorsToUse) {
            // Get the file to be selected. If it is valid, then we'll try to select it. If not, we'll try to use the
            // next editor
            val psiFilePointer = getPsiFilePointer(editor)
            if (psiFilePointer != null) {
                LOG.debug { "Trying to select using $editor with psiFilePointer=$psiFilePointer" }

                withContext(Dispatchers.EDT) {
                    val selectInContext = createSelectInContext(psiFilePointer, editor)

                    LOG.debug { "Created select-in context and delegating to it: $selectInContext" }
                    selectInContext.selectInCurrentTarget(invokedManually)
                }

                break
            }
        }
    }

    private suspend fun allEditors(): List<FileEditor> {
        return withContext(Dispatchers.EDT) {
            val manager = project.serviceAsync<FileEditorManager>()

            val list = ArrayList<FileEditor?>()
            // The primary selected editor goes first so it wins; it may also appear again in
            // selectedEditors, which only costs a repeated lookup if it fails to resolve.
            list.add(manager.selectedEditor)
            list.addAll(manager.selectedEditors)

            list.filterNotNull()
        }
    }

    private suspend fun getPsiFilePointer(fileEditor: FileEditor): SmartPsiElementPointer<PsiFile>? {
        return withContext(Dispatchers.EDT) {

            // Text editors resolve through their document; an invalid or disposed text editor
            // returns null here and never falls through to the file-based path below.
            if (fileEditor is TextEditor) {
                // Do our disposed, invalid, and not-null checks and then pull out the *valid* editor/document
                val editor = fileEditor.nullIfInvalid()
                val document = editor?.editor?.nullIfDisposed()?.document ?: return@withContext null
                return@withContext readAction {
                    // A missing service or a document without PSI yields null rather than an
                    // error.
                    val psiFile = project.serviceOrNull<PsiDocumentManager>()?.getPsiFile(document)
                        ?: return@readAction null
                    // A smart pointer is returned rather than the PsiFile so the reference can be
                    // carried out of the read action and re-resolved later.
                    project.serviceOrNull<SmartPointerManager>()?.createSmartPsiElementPointer(psiFile)
                }
            }

            // Check validity before using the file
            val file = fileEditor.nullIfInvalid()?.file ?: return@withContext null
            return@withContext readAction {
                // The file is checked again inside the read action because it may have become
                // invalid since the check made outside it.
                val validFile = file.nullIfInvalid() ?: return@readAction null
                val psiFile = project.serviceOrNull<PsiManager>()?.findFile(validFile) ?: return@readAction null
                project.serviceOrNull<SmartPointerManager>()?.createSmartPsiElementPointer(psiFile)
            }
        }
    }

    private fun createSelectInContext(psiFilePointer: SmartPsiElementPointer<PsiFile>, fileEditor: FileEditor): SimpleSelectInContext {
        // A TextEditor gets the editor-aware context; every other editor kind gets the simple one.
        return when (fileEditor) {
            is TextEditor -> EditorSelectInContext(project, psiFilePointer, fileEditor)
            else -> SimpleSelectInContext(project, psiFilePointer, fileEditor)
        }
    }
}
