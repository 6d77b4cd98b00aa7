package com.jetbrains.rider.run.configurations.controls

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.RunnableProjectsModel
import java.io.File

/**
 * Fills the selector with the projects that pass [filter] whenever the model reports projects, keeps
 * the selection when it is still listed (else selects [preferred] or the first), and calls
 * [onSelected] for each selected project.
 */
fun bindTo(selector: ProjectSelector, model: RunnableProjectsModel, lifetime: Lifetime, filter: (RunnableProject) -> Boolean,
           preferred: ((List<RunnableProject>) -> RunnableProject?)?, onSelected: (RunnableProject) -> Unit) {
    model.projects.advise(lifetime) { projects ->
        val applicable = projects.filter(filter)
        selector.projectList.clear()
        selector.projectList.addAll(applicable)
        val current = selector.project.valueOrNull
        val next = current?.let { c -> applicable.firstOrNull { it.projectFilePath == c.projectFilePath } }
                   ?: preferred?.invoke(applicable) ?: applicable.firstOrNull()
        if (next != null) selector.project.set(next)
    }
    selector.project.advise(lifetime) { onSelected(it) }
}

/**
 * Makes the working directory follow the executable's folder while the working directory is empty
 * or still the folder of the previous executable.
 */
fun trackWorkingDir(exePathSelector: PathSelector, lifetime: Lifetime, workingDirectorySelector: PathSelector) {
    var previousExe = exePathSelector.path.value
    exePathSelector.path.advise(lifetime) { exePath ->
        val previousFolder = File(previousExe).parent ?: ""
        val current = workingDirectorySelector.path.value
        if (current.isEmpty() || current == previousFolder) {
            File(exePath).parent?.let { workingDirectorySelector.path.set(it) }
        }
        previousExe = exePath
    }
}
