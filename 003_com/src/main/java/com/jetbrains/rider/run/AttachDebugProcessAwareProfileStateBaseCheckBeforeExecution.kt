/*
 * Re-resolves the process a profiling session should attach to, right before execution. The host,
 * group and debugger name build a recent-attach item from the stored process info. The platform's
 * attach-to-process action then collects the currently attachable processes, and the recent-items
 * matcher filters them against that item. Depending on how many distinct matches remain,
 * profileState.processInfo is left alone, replaced by the single match, or replaced by the
 * candidate whose command line is closest to the stored one.
 */
package com.jetbrains.rider.run

import com.intellij.execution.CantRunException
import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.application
import com.intellij.xdebugger.attach.XAttachHost
import com.intellij.xdebugger.attach.XAttachPresentationGroup
import com.intellij.xdebugger.attach.XAttachRecentItemsMatcher
import com.intellij.xdebugger.impl.actions.AttachToProcessActionBase
import com.jetbrains.rider.debugger.RiderDebuggerBundle
import com.jetbrains.rider.debugger.util.toProgressIndicator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

private val logger = com.intellij.openapi.diagnostic.Logger.getInstance(AttachDebugProcessAwareProfileStateBaseCheckBeforeExecution::class.java)

class AttachDebugProcessAwareProfileStateBaseCheckBeforeExecution(
    private val host: XAttachHost,
    private val profileState: AttachDebugProcessAwareProfileStateBase,
    private val group: XAttachPresentationGroup<*>,
    private val debuggerDisplayName: String,
) {

    // Outcomes: zero matches only warns; one match replaces processInfo even if its pid differs;
    // several matches containing the stored pid only warn; otherwise the closest command line
    // wins.
    suspend operator fun invoke(scope: CoroutineScope) {
        val attachRecentItemsMatcher = application.getService(XAttachRecentItemsMatcher::class.java)

        val recentItem = AttachToProcessActionBase.RecentItem.createRecentItem(
            host,
            profileState.processInfo,
            group,
            debuggerDisplayName
        )

        // The cast throws ClassCastException if the registered action is not an
        // AttachToProcessActionBase.
        val attachProcessItems = (ActionManager
            .getInstance()
            .getAction("XDebugger.AttachToProcess") as AttachToProcessActionBase)
            .let {
                try {
                    it.collectAttachProcessItems(profileState.executionEnvironment.project,
                        host,
                        scope.coroutineContext.toProgressIndicator())
                }
                catch (e: ProcessCanceledException) {
                    // Cancellation during collection cancels the caller's scope and continues with
                    // an empty list instead of rethrowing.
                    scope.cancel()
                    emptyList()
                }
            }
        // The matcher receives the data holder of the first collected item, or a fresh empty
        // holder when nothing was collected.
        val data = attachProcessItems.firstOrNull()?.dataHolder ?: UserDataHolderBase()

        // Converting to a set drops duplicate process infos, so the size checks below count
        // distinct processes.
        val matchingProcessInfos = attachRecentItemsMatcher.getMatchingAttachItems(recentItem,
            attachProcessItems,
            true,
            profileState.executionEnvironment.project,
            data)
            .map { it.processInfo }
            .toSet()

        logger.info("Matching items count for process ${profileState.processInfo.executableName}: ${matchingProcessInfos.size}")
        // At most the first ten PIDs are logged, with "..." appended when there are more.
        logger.info("PIDs: ${matchingProcessInfos.take(10).map { it.pid }.joinToString(", ")}${if (matchingProcessInfos.size > 10) "..." else ""}")

        when {
            matchingProcessInfos.isEmpty() -> {
                logger.warn("No matching processes found")
            }
            matchingProcessInfos.size == 1 -> {
                val processInfo = matchingProcessInfos.first()
                logger.info("Updating process info information with the only matching process $processInfo")
                profileState.processInfo = processInfo
            }
            else -> {
                // A candidate with the stored pid means the stored process info is still current,
                // so nothing is replaced.
                val exactProcessInfo = matchingProcessInfos.find { it.pid == profileState.processInfo.pid }
                if (exactProcessInfo != null) {
                    logger.warn("Found the matching process with an exact same pid, looks like an issue with process existence validation")
                }
                else {
                    // Scores how far a candidate's command line is from the stored one; smaller
                    // means closer.
                    fun calculateDifference(processInfo: ProcessInfo): Int {
                        return try {
                            StringUtil.difference(profileState.processInfo.commandLine, processInfo.commandLine)
                        }
                        catch (t: Throwable) {
                            logger.error(t)
                            // A failed comparison is logged and scored Int.MAX_VALUE, so that
                            // candidate loses to any candidate that compared normally.
                            Int.MAX_VALUE
                        }
                    }

                    // Pick the candidate whose command line is closest to the expected one
                    matchingProcessInfos.minByOrNull { calculateDifference(it) }?.let {
                        profileState.processInfo = it
                    } ?: throw CantRunException(
                        RiderDebuggerBundle.message("rider.debugger.process.does.not.exist.message",
                            profileState.processInfo.executableName))
                }
            }
        }
    }
}
