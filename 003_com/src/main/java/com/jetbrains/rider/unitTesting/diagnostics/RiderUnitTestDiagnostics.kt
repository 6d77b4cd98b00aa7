package com.jetbrains.rider.unitTesting.diagnostics

import com.jetbrains.rider.model.RdUnitTestSessionNodeDescriptor
import com.jetbrains.rider.model.RdUnitTestTreeNode

object RiderUnitTestDiagnostics {
    /** "text" for a node with no parent, "text (in %parent)" otherwise; a session node adds its status. */
    fun display(node: RdUnitTestTreeNode): String {
        val descriptor = node.descriptor
        val status = (descriptor as? RdUnitTestSessionNodeDescriptor)?.let { " [${it.status}]" } ?: ""
        val parent = node.parentId?.let { " (in %$it)" } ?: ""
        return descriptor.text + status + parent
    }
}
