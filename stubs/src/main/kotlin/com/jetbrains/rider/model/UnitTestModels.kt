// Stand-in for the generated protocol model of the backend's unit-test trees: nodes the backend adds, updates and removes, and what the frontend asks of them.
package com.jetbrains.rider.model

import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

/** Why a tree shows no nodes. */
enum class RdUnitTestEmptyReason { NoTestsInSolution, SolutionIsNotBuilt, NoTestsInSession, NoFilterMatches, ExplorationIsInProgress }

/** What a node shows: its text, whether it has children and how many tests lie under it. */
open class RdUnitTestNodeDescriptorBase(val text: String, val hasChildren: Boolean, val testCount: Int)

/** A session node, with the session's status. */
class RdUnitTestSessionNodeDescriptor(text: String, hasChildren: Boolean, testCount: Int, val status: String) :
  RdUnitTestNodeDescriptorBase(text, hasChildren, testCount)

/** A node of a tree; [parentId] is null for the top level. */
data class RdUnitTestTreeNode(val id: Int, val parentId: Int?, val descriptor: RdUnitTestNodeDescriptorBase)

data class RdUnitTestNavigateArgs(val id: Int, val requestFocus: Boolean)

class RdUnitTestTreeDescriptor {
  // backend to frontend
  val addOrUpdateItem = Signal<RdUnitTestTreeNode>()
  val removeItem = Signal<Int>()
  val clearItems = Signal<Unit>()
  /** True while the backend sends a batch of changes. */
  val updateCookie = Property(false)
  val selectNode = Signal<RdUnitTestNavigateArgs>()
  val shouldBeExpanded = Signal<Int>()
  val shouldBeExpandedAll = Signal<Unit>()
  val emptyReason = OptProperty<RdUnitTestEmptyReason>()
  // frontend to backend
  val readyToReceive = Property(false)
  val expand = Signal<Int?>()
  val evaluate = Signal<List<Int>>()
  val navigate = Signal<RdUnitTestNavigateArgs>()
}

class RdUnitTestHost

fun Solution.getRdUnitTestHost(): RdUnitTestHost = getOrCreateExtension(RdUnitTestHost::class.java) { RdUnitTestHost() }
