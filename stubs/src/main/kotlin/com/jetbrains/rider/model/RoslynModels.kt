// Stand-in for the generated protocol model of the Roslyn syntax visualizer: the tree's nodes, its update events and the calls the frontend makes.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** A span by lines and columns, zero-based. */
data class RdSyntaxSpanFrontend(val startLine: Int, val startColumn: Int, val endLine: Int, val endColumn: Int)

/** A node of the syntax tree: its kind, the child indices from the root to it, and its span. */
data class RdRoslynSyntaxItemFrontend(val kind: String, val pathToNode: List<Int>, val span: RdSyntaxSpanFrontend, val isToken: Boolean = false, val isTrivia: Boolean = false)

abstract class RdSyntaxTreeEventFrontend
class RdSyntaxTreeAddEventFrontend(val nodeId: Int, val node: RdRoslynSyntaxItemFrontend?) : RdSyntaxTreeEventFrontend()
class RdSyntaxTreeRemoveEventFrontend(val nodeId: Int, val node: RdRoslynSyntaxItemFrontend?) : RdSyntaxTreeEventFrontend()
class RdSyntaxTreeUpdateEventFrontend(val nodeId: Int, val node: RdRoslynSyntaxItemFrontend?) : RdSyntaxTreeEventFrontend()
class RdSyntaxTreeNewVersionFrontend(val treeVersion: Int) : RdSyntaxTreeEventFrontend()

data class RdPairFrontendModel(val name: String, val data: String)

/** What the backend tells of the selected node: its kind, type, properties and methods. */
data class RdSyntaxTreeNodeDataFrontend(val nodeKind: String, val nodeType: String, val properties: List<RdPairFrontendModel>, val methods: List<RdPairFrontendModel>)

class RdRoslynSyntaxTreeEntryFrontend {
  val isActive = OptProperty<Boolean>()
  val syntaxTreeUpdates = Signal<RdSyntaxTreeEventFrontend>()
  val fileHasChanged = Signal<String>()
  val receiveSyntaxTreeData = Signal<RdSyntaxTreeNodeDataFrontend>()
  /** Asks for the tree of a file, by path. */
  val updateRoslynSyntaxTree = RdCall<String, Unit>("updateRoslynSyntaxTree")
  /** Asks for the children of the node at a path of child indices. */
  val loadChildrenOfNode = RdCall<List<Int>, Unit>("loadChildrenOfNode")
  /** Asks for the data of the node at a path of child indices. */
  val requestNodeData = RdCall<List<Int>, Unit>("requestNodeData")
}

class RdRoslynHostModel {
  val roslynReady = Property(false)
  /** The hot reload managers the frontend made, for the backend's Roslyn to serve while they last. */
  val hotReloadManagers = com.jetbrains.rd.util.reactive.ViewableSet<BackendHotReloadManagerModel>()
  val roslynSyntaxTree = OptProperty<RdRoslynSyntaxTreeEntryFrontend>()
}

val com.jetbrains.rd.framework.IProtocol.rdRoslynHostModel: RdRoslynHostModel
  get() = getOrCreateExtension(RdRoslynHostModel::class.java) { RdRoslynHostModel() }
