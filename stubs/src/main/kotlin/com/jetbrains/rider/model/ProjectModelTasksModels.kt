// Stand-in for the generated protocol model of the tasks the frontend asks the backend to do on the project model.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Signal

data class SaveAsSolutionFilterCommand(val projectIds: List<Int>, val solutionFilterPath: String)
data class RemoveFromSolutionFilterCommand(val projectIds: List<Int>)
data class RdExcludeItemsCommand(val itemIds: List<Int>)
data class RdAddItemData(val path: String, val parentId: Int, val relativeToItem: Any?, val isFolder: Boolean)
data class RdAddItemsCommand(val items: List<RdAddItemData>)

abstract class RdRenameProjectElementEventBase(val elementId: Int)
class RdRenameProjectElementEvent(elementId: Int, val newName: String) : RdRenameProjectElementEventBase(elementId)

class ProjectModelTasks {
  val saveAsSolutionFilter = RdCall<SaveAsSolutionFilterCommand, Unit>("saveAsSolutionFilter")
  val removeProjectsFromSolutionFilter = RdCall<RemoveFromSolutionFilterCommand, Unit>("removeProjectsFromSolutionFilter")
  val exclude = RdCall<RdExcludeItemsCommand, Unit>("exclude")
  val addItems = RdCall<RdAddItemsCommand, Unit>("addItems")
  val isActiveProjectRename = OptProperty<Boolean>()
  val projectElementRenamed = Signal<RdRenameProjectElementEventBase>()
  val projectElementDeleted = Signal<Int>()
}

val Solution.projectModelTasks: ProjectModelTasks
  @JvmName("projectModelTasksProperty") get() = getOrCreateExtension(ProjectModelTasks::class.java) { ProjectModelTasks() }

fun Solution.getProjectModelTasks(): ProjectModelTasks = projectModelTasks
