package com.jetbrains.rider.run.configurations.exe

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.jetbrains.rider.run.TerminalProcessHandler
import com.jetbrains.rider.run.createConsole

/**
 * A state that runs the command line it makes, in a terminal-like process handler, with a console
 * attached to its output.
 */
abstract class CommandLineRunProfileState(private val environment: ExecutionEnvironment) : RunProfileState {
    abstract fun getUseExternalConsole(): Boolean
    abstract fun getRunCommandLine(): GeneralCommandLine

    override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult = execute(getRunCommandLine(), emptyList())

    protected fun execute(commandLine: GeneralCommandLine, listeners: List<ProcessListener>): ExecutionResult {
        val handler = TerminalProcessHandler(environment.project, commandLine)
        listeners.forEach { handler.addProcessListener(it) }
        val console = com.intellij.execution.filters.TextConsoleBuilderFactory.getInstance().createBuilder(environment.project).console
        console.attachToProcess(handler)
        handler.startNotify()
        return DefaultExecutionResult(console, handler)
    }
}

/** How the started process's streams are connected: output is redirected when the run is not shown in a console. */
data class ProcessExecutionDetails(val isOutputRedirected: Boolean) {
    companion object {
        /** Output is redirected when the environment's run gives it to another tool (a profiler, a test runner) rather than a console. */
        fun fromEnvironment(environment: ExecutionEnvironment): ProcessExecutionDetails =
            ProcessExecutionDetails(environment.getUserData(OUTPUT_REDIRECTED_KEY) == true)

        fun getDefault(): ProcessExecutionDetails = ProcessExecutionDetails(false)

        val OUTPUT_REDIRECTED_KEY = com.intellij.openapi.util.Key.create<Boolean>("rider.run.outputRedirected")
    }
}
