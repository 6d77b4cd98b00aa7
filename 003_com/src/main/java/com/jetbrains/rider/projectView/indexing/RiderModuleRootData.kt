package com.jetbrains.rider.projectView.indexing

import com.intellij.openapi.module.Module
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetData

/** Marks a file set as content of the module that holds the solution's content roots. */
data class RiderModuleRootData(val module: Module) : WorkspaceFileSetData
