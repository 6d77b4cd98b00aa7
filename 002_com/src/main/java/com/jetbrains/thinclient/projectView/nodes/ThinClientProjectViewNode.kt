package com.jetbrains.thinclient.projectView.nodes

import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rd.ide.model.RdDndTargetType

class ThinClientNodeDescriptor(val dndTargetType: RdDndTargetType)

class ThinClientProjectViewNode(
  project: Project,
  name: String,
  val id: Int?,
  val descriptor: ThinClientNodeDescriptor? = null,
  val virtualFile: VirtualFile? = null,
  private val childNodes: List<ThinClientProjectViewNode> = emptyList(),
) : AbstractTreeNode<String>(project, name) {
  init { childNodes.forEach { it.parent = this } }
  override fun getChildren(): Collection<ThinClientProjectViewNode> = childNodes
}
