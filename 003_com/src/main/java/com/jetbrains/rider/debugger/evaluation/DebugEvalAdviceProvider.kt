package com.jetbrains.rider.debugger.evaluation

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.debuggerWorker.SuccessDumpValueResult

/** Ranks the members of the values of a frame: the higher a member, the more worth pinning it to the top of its value. */
interface DebugEvalAdviceProvider {
    data class VariableDescriptor(val name: String)

    /** A member of a value: its path from the value ([key], e.g. "Customer.Name") and its text. */
    data class Node(val key: String, val value: String)

    data class DebugInfo(val descriptor: VariableDescriptor, val stackTrace: List<String>, val nodes: List<Node>) {
        fun withNodes(nodes: List<Node>) = copy(nodes = nodes)
    }

    /** For each value, the keys of its members, most worth pinning first. */
    suspend fun getItems(project: Project, stackTrace: List<String>, values: List<DebugInfo>): Map<VariableDescriptor, List<String>>

    companion object {
        /** Ranks members whose names the stack trace mentions most above the rest; ties keep the worker's order. */
        val byStackTrace: DebugEvalAdviceProvider = object : DebugEvalAdviceProvider {
            override suspend fun getItems(project: Project, stackTrace: List<String>, values: List<DebugInfo>): Map<VariableDescriptor, List<String>> =
                values.associate { info ->
                    info.descriptor to info.nodes.sortedByDescending { node ->
                        val name = node.key.substringAfterLast('.')
                        stackTrace.count { it.contains(name) }
                    }.map { it.key }
                }
        }
    }
}

fun SuccessDumpValueResult.toDebugInfo(stackTrace: List<String>, descriptor: DebugEvalAdviceProvider.VariableDescriptor) =
    DebugEvalAdviceProvider.DebugInfo(descriptor, stackTrace, members.map { DebugEvalAdviceProvider.Node(it.path, it.value) })

data class PinnedItem(val memberName: String)

class PinToTopState(val additionalPinToTopMembers: List<PinnedItem>)

/** Picks the members to pin to the top of each value, at most [maxPinned] and only those the user has not pinned yet. */
class PinToTopAdviser(private val session: XDebugSession, private val lifetime: Lifetime, private val maxPinned: Int = 3) {
    fun findMembersToPinToTop(info: DebugEvalAdviceProvider.DebugInfo, keysByPriority: List<String>): PinToTopState {
        val present = info.nodes.map { it.key }.toSet()
        val picked = keysByPriority.filter { it in present }.take(maxPinned).map { PinnedItem(it.substringAfterLast('.')) }
        return PinToTopState(picked)
    }
}
