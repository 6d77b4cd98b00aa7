/*
 * Groups the shared models for a project and holds a CollectorHostModel built for it.
 */
package com.jetbrains.dpa.monitoring.model

import com.intellij.openapi.project.Project

class CommonModel(val project: Project) {
    val collectorHostModel = CollectorHostModel(project)
}
