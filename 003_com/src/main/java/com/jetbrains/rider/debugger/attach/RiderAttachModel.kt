package com.jetbrains.rider.debugger.attach

import com.intellij.execution.process.ProcessInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.xdebugger.attach.XAttachPresentationGroup
import com.jetbrains.rider.model.RdProcessInfoBase
import javax.swing.Icon

class RiderRemoteProcessInfo(val rdProcessInfo: RdProcessInfoBase, pid: Int, commandLine: String, executableName: String, args: String)
    : ProcessInfo(pid, commandLine, executableName, args)

abstract class RiderAttachGroupBase : XAttachPresentationGroup<ProcessInfo> {
    abstract override val order: Int
    abstract override val groupName: String

    override fun getItemIcon(project: Project, info: ProcessInfo, dataHolder: UserDataHolder): Icon? = null

    override fun getItemDisplayText(project: Project, info: ProcessInfo, dataHolder: UserDataHolder): String = info.executableDisplayName
}

/** A debugger that the IDE's JIT debugger launcher can name by a key ("netcore", "netframework"). */
interface RiderJitDebuggerKeyProvider {
    val debuggerKey: String
}

/** One part of a recent attach's command line that a process must match to be offered again. */
interface RiderStringMatchingRule {
    fun matches(text: String): Boolean
}

/** The part must be the same text (case ignored, as paths on Windows). */
class RiderStringStrictMatchingRule(val expected: String) : RiderStringMatchingRule {
    override fun matches(text: String): Boolean = text.equals(expected, ignoreCase = true)
}

object RiderStringAlwaysAllowMatchingRule : RiderStringMatchingRule {
    override fun matches(text: String): Boolean = true
}

/** Tells which parts of a process's command line identify it for the recent attach list. */
interface RiderRecentItemMatchingRuleProvider {
    fun getRules(commandLine: List<String>): List<RiderStringMatchingRule>

    fun matches(rules: List<RiderStringMatchingRule>, commandLine: List<String>): Boolean =
        rules.size == commandLine.size && rules.zip(commandLine).all { (rule, part) -> rule.matches(part) }
}

/** Processes the attach dialog never offers: the IDE itself and its own helper processes. */
fun shouldExcludeProcessFromAttachDialog(process: ProcessInfo): Boolean {
    if (process.pid.toLong() == ProcessHandle.current().pid()) return true
    val name = process.executableName.lowercase()
    return name.startsWith("jetbrains.debugger.worker") || name.startsWith("jetbrains.processenumerator.worker") ||
           name.startsWith("riderjitdebuggerlauncher")
}
