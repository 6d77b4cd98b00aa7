package com.jetbrains.rider.projectView.workspace

import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

/** The ids of the project model nodes whose file is at [url] (its main or an alternative location), in model order. */
fun WorkspaceModel.getProjectModelIds(url: VirtualFileUrl): List<Int> =
    currentSnapshot.entities(ProjectModelEntity::class.java)
        .filter { it.url == url || url in it.alternativeUrls }
        .map { it.id }
        .toList()
