package com.jetbrains.rider.debugger.tasksView.shared.graph.frames.plain

import com.jetbrains.rider.debugger.tasksView.shared.graph.ParallelTasksNode

/** The tasks and threads of a suspended process and who waits for whom. */
class ParallelTasksGraph(val nodes: MutableList<ParallelTasksNode<*>>)
