/*
 * Runs a code cleanup over frontend and backend files as one suspendable sequence. The cleanup
 * method prefetches indent settings for each resolvable file id and registers the same ids for
 * document binding, all scoped to one lifetime. It then waits for the backend, opens an undo
 * command, runs the global cleanup and stores the frontend and backend results in the caller's Ref
 * holders. The finally block closes the command and then terminates the lifetime.
 */
package com.jetbrains.rider.actions.impl.cleanup

import com.intellij.analysis.AnalysisScope
import com.intellij.codeInspection.ex.GlobalInspectionContextBase
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.command.CommandToken
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.project.Project
import com.intellij.psi.search.SearchScope
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.CodeCleanupResult
import com.jetbrains.rider.model.codeCleanupModel
import com.jetbrains.rider.model.formatterModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.workspace.getId
import com.jetbrains.rider.services.RiderBackendWaiter
import com.jetbrains.rider.settings.RiderPrefetchedIndentOptions
import kotlin.jvm.internal.Ref

/**
 * Results are handed back only through frontendResult and backendResult, so each keeps its prior
 * value if cleanup throws before the step that assigns it.
 */
internal class CleanupCodeCoroutine(
    val entitiesToProcess: RiderCodeCleanupUtils.FilesToProcess,
    val project: Project,
    val globalContext: GlobalInspectionContextBase,
    val profile: RdInspectionProfile,
    val scope: AnalysisScope,
    val modal: Boolean,
    val frontendResult: Ref.ObjectRef<CodeCleanupResult>,
    val searchScope: SearchScope,
    val backendResult: Ref.ObjectRef<CodeCleanupResult>,
    val prefetchedIndentOptions: RiderPrefetchedIndentOptions
) {
    suspend fun cleanup() {
        val lifetimeDef = LifetimeDefinition()
        val lifetime = lifetimeDef.lifetime
        var token: CommandToken? = null
        try {
            RiderCodeCleanupUtils.logger.info("Gathering indent settings for backend files.")
            // Entities whose getId returns null are skipped. Requests are awaited one at a time,
            // so three entities with one unresolved id make two sequential requests.
            entitiesToProcess.mixedLists.mapNotNull { it.getId(project) }.forEach { id ->
                val indentSettings =
                    project.solution.formatterModel.getIndentSettings.startSuspending(lifetime, id)
                prefetchedIndentOptions.addIndentSetting(id, indentSettings, lifetime)
            }


            RiderCodeCleanupUtils.logger.info("Enabling document binding during cleanup.")
            // Because addUnique is given this lifetime, each registered id stays bound only until
            // lifetimeDef is terminated in finally.
            entitiesToProcess.mixedLists.mapNotNull { it.getId(project) }.forEach { id ->
                project.solution.codeCleanupModel.documentsToBindDuringCleanup.addUnique(lifetime, id)
            }

            RiderCodeCleanupUtils.logger.info("Waiting for backend.")
            // Runs only after both loops have sent the indent settings and the binding ids.
            RiderBackendWaiter.waitBackendSuspending(project)

            RiderCodeCleanupUtils.logger.info("Performing the actual cleanup.")

            // Until this assignment token stays null, so a failure in any earlier step makes
            // finally skip finishCleanupCommand.
            token = writeIntentReadAction {
                startCleanupCommand(project)
            }

            // Marked right after the command opens and before any cleanup step runs.
            RiderCodeCleanupUtils.commandProcessor.markCurrentCommandAsGlobal(project)
            RiderCodeCleanupUtils.globalCodeCleanup(globalContext, profile, scope, modal)
            RiderCodeCleanupUtils.logger.info("Frontend files' cleanup finished")

            frontendResult.element = RiderCodeCleanupUtils.processFrontendFiles(project, searchScope, entitiesToProcess.frontendLists)

            backendResult.element = RiderCodeCleanupUtils.processBackendFiles(searchScope, entitiesToProcess, project, profile)
        } finally {
            // The command is closed whether or not the cleanup succeeded
            token?.let {
                writeIntentReadAction {
                    finishCleanupCommand(it)
                }
            }
            // Runs after the command is finished, ending the indent-setting and document-binding
            // registrations tied to this lifetime.
            lifetimeDef.terminate()
        }
    }

    /**
     * May return null, in which case cleanup's finally block has no command to finish.
     */
    private fun startCleanupCommand(project: Project): CommandToken? {
        return RiderCodeCleanupUtils.commandProcessor.startCommand(
            project,
            RiderCodeCleanupUtils.commandName,
            null,
            UndoConfirmationPolicy.DO_NOT_REQUEST_CONFIRMATION
        )
    }

    private fun finishCleanupCommand(token: CommandToken) {
        RiderCodeCleanupUtils.commandProcessor.finishCommand(token, null)
    }
}
