package com.jetbrains.rider.projectView.views

import com.intellij.ide.projectView.ProjectView

fun updateAllFromRoot(projectView: ProjectView) {
  val tree = projectView.currentProjectViewPane.tree
  (tree.model as? javax.swing.tree.DefaultTreeModel)?.reload()
  tree.repaint()
}
