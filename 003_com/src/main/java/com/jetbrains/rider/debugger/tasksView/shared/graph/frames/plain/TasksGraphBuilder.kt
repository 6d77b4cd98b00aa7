/*
 * Turns a flat list of debugger-worker task and thread nodes into a ParallelTasksGraph. The build
 * runs in two passes. First, each node is created and filled with execution entries resolved
 * against the frame map, keyed by node id. Only after every node exists are waits-for edges added,
 * so an edge may point to a node listed later. An unknown node or execution-info subtype, or an id
 * missing from either map, throws IllegalArgumentException, so the build fails instead of
 * returning a partial graph.
 */
package com.jetbrains.rider.debugger.tasksView.shared.graph.frames.plain

import com.jetbrains.rider.debugger.DotNetStackFrame
import com.jetbrains.rider.debugger.tasksView.shared.graph.ParallelTasksNode
import com.jetbrains.rider.debugger.tasksView.shared.graph.TaskNode
import com.jetbrains.rider.debugger.tasksView.shared.graph.ThreadNode
import com.jetbrains.rider.debugger.tasksView.shared.graph.frames.plain.execution.AsyncDelegateExecutionInfo
import com.jetbrains.rider.debugger.tasksView.shared.graph.frames.plain.execution.AsyncNoFrameExecutionInfo
import com.jetbrains.rider.debugger.tasksView.shared.graph.frames.plain.execution.ExecutionInfo
import com.jetbrains.rider.debugger.tasksView.shared.graph.frames.plain.execution.FrameExecutionInfo
import com.jetbrains.rider.debugger.tasksView.shared.graph.frames.plain.execution.SimpleExecutionInfo
import com.jetbrains.rider.model.debuggerWorker.RdAsyncDelegateExecutionInfo
import com.jetbrains.rider.model.debuggerWorker.RdExecutionInfo
import com.jetbrains.rider.model.debuggerWorker.RdSimpleExecutionInfo
import com.jetbrains.rider.model.debuggerWorker.RdStateMachineWithAsyncFrameExecutionInfo
import com.jetbrains.rider.model.debuggerWorker.RdStateMachineWithoutFrameExecutionInfo
import com.jetbrains.rider.model.debuggerWorker.RdSyncExecutionInfo
import com.jetbrains.rider.model.debuggerWorker.RdTaskNode
import com.jetbrains.rider.model.debuggerWorker.RdTasksViewNode
import com.jetbrains.rider.model.debuggerWorker.RdThreadNode

internal object TasksGraphBuilder {
  /**
   * createNodeMap must run before connectWaitsFor, because edge creation looks up already-built
   * nodes by id.
   */
  fun build(rdNodes: List<RdTasksViewNode>, frontendIdToFrameMap: Map<Int, DotNetStackFrame>) : ParallelTasksGraph {
    val nodes = createNodeMap(rdNodes, frontendIdToFrameMap)
    connectWaitsFor(rdNodes, nodes)
    return ParallelTasksGraph(nodes.values.toMutableList())
  }

  private fun createNodeMap(
    rdNodes: List<RdTasksViewNode>,
    frontendIdToFrameMap: Map<Int, DotNetStackFrame>
  ): Map<Int, ParallelTasksNode<*>> {
    // LinkedHashMap keeps the rdNodes order, so the graph's node list follows input order. A
    // repeated id replaces the earlier node's value, so only the last node with that id reaches
    // the graph.
    val map = LinkedHashMap<Int, ParallelTasksNode<*>>()
    for (rdNode in rdNodes) {
      val node = createNode(rdNode)
      map[rdNode.id] = node

      // A node whose execution info is null is still kept in the map, just with no entries added.
      val executionInfo = extractExecutionInfo(rdNode) ?: continue
      val sequence = createExecutionInfos(executionInfo, frontendIdToFrameMap)
      for (info in sequence) {
        node.add(info)
      }
    }

    return map
  }

  private fun createNode(
    rdNode: RdTasksViewNode
  ) : ParallelTasksNode<*> {
    return when (rdNode) {
      is RdTaskNode -> TaskNode(rdNode)
      is RdThreadNode -> ThreadNode(rdNode)
      else -> throw IllegalArgumentException("Unknown node: $rdNode")
    }
  }

  private fun extractExecutionInfo(
    rdNode: RdTasksViewNode
  ) : RdExecutionInfo? {
    return when (rdNode) {
      is RdTaskNode -> rdNode.executionInfo
      is RdThreadNode -> rdNode.executionInfo
      else -> throw IllegalArgumentException("Unknown node: $rdNode")
    }
  }

  /**
   * Lazily maps one RdExecutionInfo to entries. A sync info yields one frame entry per frame id,
   * in order, while every other handled kind yields exactly one entry. Because the sequence is
   * lazy, a missing frame id throws only when iteration reaches it, after earlier frames were
   * already added to the node.
   */
  private fun createExecutionInfos(
    rdExecutionInfo: RdExecutionInfo,
    frontendIdToFrameMap: Map<Int, DotNetStackFrame>
  ) : Sequence<ExecutionInfo> = sequence {
    when (rdExecutionInfo) {
      is RdSyncExecutionInfo -> {
        for (frameId in rdExecutionInfo.framesIds) {
          val dotnetFrame = findFrame(frameId, frontendIdToFrameMap)
          yield(FrameExecutionInfo(dotnetFrame, asyncFrame = false))
        }
      }
      is RdStateMachineWithAsyncFrameExecutionInfo -> {
        // The state machine's single async frame is marked asyncFrame = true, unlike the sync
        // frames above.
        val dotnetFrame = findFrame(rdExecutionInfo.asyncFrameId, frontendIdToFrameMap)
        yield(FrameExecutionInfo(dotnetFrame, asyncFrame = true))
      }
      is RdStateMachineWithoutFrameExecutionInfo -> {
        // A null moduleMvid becomes a null mvid here rather than an error; the two branches below
        // do the same.
        yield(AsyncNoFrameExecutionInfo(
          rdExecutionInfo.sourcePosition,
          rdExecutionInfo.moduleMvid?.mvid,
          rdExecutionInfo.methodToken,
          rdExecutionInfo.methodQualifiedName,
          rdExecutionInfo.isUserCode)
        )
      }
      is RdAsyncDelegateExecutionInfo -> {
        yield(AsyncDelegateExecutionInfo(
          rdExecutionInfo.location,
          rdExecutionInfo.moduleMvid?.mvid,
          rdExecutionInfo.methodToken,
          rdExecutionInfo.methodQualifiedName,
          rdExecutionInfo.isUserCode)
        )
      }
      is RdSimpleExecutionInfo -> {
        yield(SimpleExecutionInfo(rdExecutionInfo.moduleMvid?.mvid, rdExecutionInfo.methodToken, rdExecutionInfo.methodQualifiedName,
          rdExecutionInfo.isUserCode))
      }
      else -> {
        throw IllegalArgumentException("Unknown execution info: $rdExecutionInfo")
      }
    }
  }

  /**
   * For example, if node 1 waitsFor [2, 3], node 1 gains edges to nodes 2 and 3 in that order. A
   * waitsFor id absent from the map throws through findNode.
   */
  private fun connectWaitsFor(
    rdNodes: List<RdTasksViewNode>,
    rdIdToNodeMap: Map<Int, ParallelTasksNode<*>>
  ) {
    for (rdNode in rdNodes) {
      val tasksViewNode = findNode(rdNode.id, rdIdToNodeMap)
      for (otherRdNode in rdNode.waitsFor) {
        val otherNode = findNode(otherRdNode, rdIdToNodeMap)
        tasksViewNode.addEdgeTo(otherNode)
      }
    }
  }

  private fun findNode(rdNodeId: Int, rdIdToNodeMap: Map<Int, ParallelTasksNode<*>>): ParallelTasksNode<*> {
    // requireNotNull throws IllegalArgumentException with this message when the id has no node.
    return requireNotNull(rdIdToNodeMap[rdNodeId]) { "rdNode with id= $rdNodeId was not found" }
  }

  private fun findFrame(frameId: Int, frontendIdToFrameMap: Map<Int, DotNetStackFrame>): DotNetStackFrame {
    // Frame ids refer to frontend frame ids, so the map must already contain every frame the
    // worker reported.
    return requireNotNull(frontendIdToFrameMap[frameId]) { "Frame with id = $frameId was not found" }
  }
}
