package com.jetbrains.rider.util.idea

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project

val DataContext.project: Project?
  get() = getData(CommonDataKeys.PROJECT)
