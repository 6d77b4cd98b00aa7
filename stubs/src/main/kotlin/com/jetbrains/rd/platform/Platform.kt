// Stand-in for the protocol platform's project id as the backend knows the project.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.ProjectModelId

val Project.rdProjectId: ProjectModelId get() = ProjectModelId(locationHash)
