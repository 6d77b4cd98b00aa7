/*
 * Reorders code members as a cleanup step, using the platform's RearrangeCodeProcessor. Unlike
 * import optimization, it also accepts editor selections. processFiles passes the selection model
 * to createRearrangeProcessor, which builds either a one-file, selection-bound processor or a
 * multi-file one. runCodeLayoutProcessor then runs that processor and waits for its finish
 * callback. allowForLanguage admits only languages with a registered Rearranger.
 */
package com.jetbrains.rider.actions.impl.cleanup

import com.intellij.codeInsight.actions.AbstractLayoutCodeProcessor
import com.intellij.codeInsight.actions.RearrangeCodeProcessor
import com.intellij.lang.Language
import com.intellij.openapi.editor.SelectionModel
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.arrangement.Rearranger
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.scope.EditorSelectionLocalSearchScope
import com.intellij.util.containers.toArray
import com.intellij.vcs.changes.VcsChangesLocalSearchScope
import com.jetbrains.rider.model.CodeCleanupResult
import com.jetbrains.rider.model.Success
import com.jetbrains.rider.settings.RiderSettingsBundle

class RearrangeCleanupAction : CleanupAction {
    override val id: String = "Rearrange"
    override val displayName: String
        get() = RiderSettingsBundle.message("RearrangeCleanupAction.displayName")
    override val displayOrder: Double = 3.0
    override val runOrder: Double = 3.0
    override val allowForReformatProfile: Boolean = false
    override val cleanupGroup: CleanupGroup = CleanupGroup.Rearrange
    override fun allowForLanguage(language: Language): Boolean = Rearranger.EXTENSION.forLanguage(language) != null

    override suspend fun processFiles(project: Project, searchScope: SearchScope, fileList: List<PsiFile>, selectionModel: SelectionModel?): CodeCleanupResult? {
        assert(searchScope is EditorSelectionLocalSearchScope == (selectionModel != null))
        // Success is returned once both waits end, even if waiting for the finish callback timed
        // out.
        runCodeLayoutProcessor { finish -> createRearrangeProcessor(selectionModel, fileList, project, searchScope, finish) }
        return Success()
    }

    private fun createRearrangeProcessor(model: SelectionModel?, list: List<PsiFile>, project: Project, scope: SearchScope, finish: Runnable): AbstractLayoutCodeProcessor {
        // The selection-based constructor takes no finish runnable, so it is attached with
        // setPostRunnable; without it the asynchronous wait could only end by timeout.
        if (model != null) {
            // A selection belongs to a single editor, so exactly one file is expected;
            // list.first() throws if the list is empty.
            assert(list.size == 1)
            val file = list.first()
            val processor = RearrangeCodeProcessor(file, model)
            processor.setPostRunnable(finish)
            return processor
        }

        // For whole-file runs the last constructor argument is true only when the scope is a
        // VcsChangesLocalSearchScope, so the processor learns whether the run comes from a
        // VCS-changes scope.
        val fileArray = list.toArray(PsiFile.EMPTY_ARRAY)
        return RearrangeCodeProcessor(
            project,
            fileArray,
            RiderCodeCleanupUtils.commandName,
            finish,
            scope is VcsChangesLocalSearchScope
        )
    }
}
