/*
 * Starts an attach-and-open-solution flow from the command line: main runs the command-line
 * handler in a background coroutine and pumps UI messages until that job ends. The handler splits
 * the arguments into an optional leading string, a required integer and up to three positional
 * values, then hands them to runExternalCommand on a background context.
 */
package com.jetbrains.rider.debugger.launch

import com.intellij.ide.CliResult
import com.intellij.openapi.application.ApplicationStarter
import com.intellij.openapi.rd.util.launchBackground
import com.intellij.openapi.rd.util.lifetime
import com.intellij.openapi.rd.util.withBackgroundContext
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.util.application
import com.jetbrains.rdclient.util.idea.pumpMessages
import java.io.File

/**
 * Arguments after the command: an optional non-numeric argument, a number,
 * then an optional solution path and up to two more optional arguments.
 */
class AttachOpenSolutionStarter : ApplicationStarter {
    override fun isHeadless(): Boolean {
        return true
    }

    override fun canProcessExternalCommandLine(): Boolean {
        return true
    }

    /**
     * A mutable copy of args is passed with no working directory, and pumpMessages keeps the
     * calling thread servicing events until the job completes.
     */
    override fun main(args: List<String>) {
        val job = application.lifetime.launchBackground {
            processExternalCommandLine(args.toMutableList(), null)
        }
        pumpMessages { job.isCompleted }
    }

    override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
        return try {
            // The value at index 0 is skipped. For ["cmd", "5", "a.sln"] this gives (null, 5, 2),
            // so the solution path is "a.sln"; for ["cmd", "x", "5", "a.sln"] it gives ("x", 5,
            // 3).
            val result = if (args[1].toIntOrNull() == null) {
                Triple(args[1], args[2].toInt(), 3)
            } else {
                Triple(null, args[1].toInt(), 2)
            }
            val solutionPath = args.getOrNull(result.third)
            // A path that the virtual file system cannot find gives a null solutionFile rather
            // than an error.
            val solutionFile = solutionPath?.let { VfsUtil.findFileByIoFile(File(it), true) }
            val pid = args.getOrNull(result.third + 1)
            val debuggerAgentString = args.getOrNull(result.third + 2)
            withBackgroundContext {
                runExternalCommand(result.second, result.first, solutionFile, pid, debuggerAgentString)
            }
            CliResult.OK
        } catch (t: Throwable) {
            logger.error(t)
            CliResult(-1, t.message)
        }
    }
}
