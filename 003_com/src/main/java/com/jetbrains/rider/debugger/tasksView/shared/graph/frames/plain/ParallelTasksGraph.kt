package com.jetbrains.rider.debugger.tasksView.shared.graph.frames.plain

import com.jetbrains.rider.debugger.tasksView.shared.graph.ParallelTasksNode

class ParallelTasksGraph(val nodes: MutableList<ParallelTasksNode<*>>)
