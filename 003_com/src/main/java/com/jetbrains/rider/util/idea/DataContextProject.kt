package com.jetbrains.rider.util.idea

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project

/** The project of the place where an action was invoked. */
val DataContext.project: Project?
  get() = getData(CommonDataKeys.PROJECT)
