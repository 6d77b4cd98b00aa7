package com.jetbrains.rider.projectView

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.Solution

/** The project's solution model (as [solution]), in the call form some callers use. */
fun Project.getSolution(): Solution = solution
