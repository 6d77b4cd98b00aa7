package com.jetbrains.rider.debugger.tasksView.shared.graph

import com.jetbrains.rider.debugger.tasksView.shared.graph.frames.plain.execution.ExecutionInfo
import com.jetbrains.rider.model.debuggerWorker.RdTaskNode
import com.jetbrains.rider.model.debuggerWorker.RdTasksViewNode
import com.jetbrains.rider.model.debuggerWorker.RdThreadNode

/** A task or a thread of the parallel stacks view: what it executes, top first, and what it waits for. */
sealed class ParallelTasksNode<T : RdTasksViewNode>(val rdNode: T) {
    private val executionInfos = ArrayList<ExecutionInfo>()
    private val waitsFor = ArrayList<ParallelTasksNode<*>>()

    val executions: List<ExecutionInfo> get() = executionInfos
    val edges: List<ParallelTasksNode<*>> get() = waitsFor

    fun add(info: ExecutionInfo) {
        executionInfos += info
    }

    fun addEdgeTo(other: ParallelTasksNode<*>) {
        if (other !in waitsFor) waitsFor += other
    }
}

class TaskNode(rdNode: RdTaskNode) : ParallelTasksNode<RdTaskNode>(rdNode)

class ThreadNode(rdNode: RdThreadNode) : ParallelTasksNode<RdThreadNode>(rdNode)
