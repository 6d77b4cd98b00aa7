package com.jetbrains.rider.projectView.indexing

import com.intellij.openapi.module.Module
import com.intellij.workspaceModel.core.fileIndex.WorkspaceFileSetData

data class RiderModuleRootData(val module: Module) : WorkspaceFileSetData
