package com.jetbrains.rider.projectView.projectTemplates.utils

import com.jetbrains.rider.projectView.workspace.ProjectModelEntity

/** The nearest ancestor, this entity excluded, that matches. */
fun ProjectModelEntity.findParent(predicate: (ProjectModelEntity) -> Boolean): ProjectModelEntity? {
  var current = parentEntity
  while (current != null) {
    if (predicate(current)) return current
    current = current.parentEntity
  }
  return null
}
