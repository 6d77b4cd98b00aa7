package com.jetbrains.rider.secondhalfc

import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.RdUnitTestEmptyReason
import com.jetbrains.rider.model.RdUnitTestNodeDescriptorBase
import com.jetbrains.rider.model.RdUnitTestTreeDescriptor
import com.jetbrains.rider.model.RdUnitTestTreeNode
import com.jetbrains.rider.unitTesting.trees.RiderUnitTestTreeDescriptor
import com.jetbrains.rider.unitTesting.trees.nodes.RiderUnitTestNode
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

/** 003B.J21 the unit-test tree the backend fills. */
class UnitTestTreeTest {
  @TempDir lateinit var folder: File

  private fun node(id: Int, parent: Int?, text: String, tests: Int = 1, children: Boolean = false) =
    RdUnitTestTreeNode(id, parent, RdUnitTestNodeDescriptorBase(text, children, tests))

  @Test
  fun `backend nodes make the tree and requests go back once`() {
    val model = RdUnitTestTreeDescriptor()
    val expanded = ArrayList<Int?>()
    model.expand.advise(LifetimeDefinition()) { expanded += it }
    val descriptor = RiderUnitTestTreeDescriptor(LifetimeDefinition(), ProjectManager.open(folder), model)
    assertTrue(model.readyToReceive.value)

    model.addOrUpdateItem.fire(node(1, null, "Tests", tests = 3, children = true))
    model.addOrUpdateItem.fire(node(2, 1, "Test A"))
    model.addOrUpdateItem.fire(node(3, null, "Other"))
    model.addOrUpdateItem.fire(node(3, 1, "Other"))
    assertEquals(listOf(1), descriptor.getChildren(null))
    assertEquals(setOf(2, 3), descriptor.getChildren(1)!!.toSet(), "a moved node leaves its old parent")
    assertEquals(3, descriptor.totalTestCount)
    assertEquals(listOf("Test A", "Other"), (descriptor.treeModel.root.children.single().children).map { it.toString() })
    assertTrue(descriptor.dump().contains("%2 = Test A (in %1)"), descriptor.dump())

    descriptor.expand(1); descriptor.expand(1)
    model.clearItems.fire(Unit)
    descriptor.expand(2)
    descriptor.expand(3)
    assertEquals(listOf<Int?>(1, 3), expanded, "each id once; ids below the highest seen before a clear are obsolete")
    assertTrue(descriptor.isEmpty())
  }

  @Test
  fun `an unbuilt solution offers a build link`() {
    val model = RdUnitTestTreeDescriptor()
    val descriptor = RiderUnitTestTreeDescriptor(LifetimeDefinition(), ProjectManager.open(folder), model)
    assertEquals("No tests in solution", descriptor.tree.emptyText.text)
    model.emptyReason.set(RdUnitTestEmptyReason.SolutionIsNotBuilt)
    model.emptyReason.set(RdUnitTestEmptyReason.SolutionIsNotBuilt)
    assertEquals(1, descriptor.tree.emptyText.secondaryFragments.size, "the build link is not repeated")
    assertTrue(descriptor.tree.emptyText.secondaryFragments.single().text.contains("build solution"))
  }
}
