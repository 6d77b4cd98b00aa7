package com.jetbrains.rider.unitTesting.trees.nodes

import com.jetbrains.rider.model.RdUnitTestNodeDescriptorBase
import com.jetbrains.rider.unitTesting.trees.RiderUnitTestTreeDescriptor

/**
 * A node of a unit-test tree, by its protocol id; the root has no id. Its descriptor and children
 * are read from the tree descriptor each time, so they follow the backend's updates.
 */
class RiderUnitTestNode(private val owner: RiderUnitTestTreeDescriptor, val id: Int?, private val nodeOf: (Int) -> RiderUnitTestNode) {
    val descriptor: RdUnitTestNodeDescriptorBase?
        get() = id?.let { owner.getNodeById(it)?.descriptor }

    /** The children in id order (the order the backend made them in). */
    val children: List<RiderUnitTestNode>
        get() = (owner.getChildren(id) ?: emptyList()).sorted().map(nodeOf)

    override fun toString(): String = descriptor?.text ?: ""
}
