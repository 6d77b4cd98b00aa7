package com.jetbrains.rider.projectView.projectTemplates

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBScrollPane
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.projectView.projectTemplates.providers.RiderProjectTemplateProvider
import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.SwingUtilities

class NewProjectDialog(project: Project?) : DialogWrapper(project) {
    private val lifetimeDefinition = LifetimeDefinition()
    private val context = NewProjectDialogContext(project)
    val templates = DefaultListModel<RdProjectTemplate>()

    init {
        title = if (project == null) "New Solution" else "New Project"
        init()
        val allTemplates = RiderProjectTemplateProvider().getAllTemplates(lifetimeDefinition.lifetime, context)
        allTemplates.invokeOnCompletion { e ->
            if (e != null) return@invokeOnCompletion
            @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
            val loaded = allTemplates.getCompleted()
            SwingUtilities.invokeLater {
                loaded.forEach(templates::addElement)
                context.isReady.set(true)
            }
        }
    }

    override fun createCenterPanel(): JComponent = JBScrollPane(JBList(templates))

    override fun dispose() {
        lifetimeDefinition.terminate()
        super.dispose()
    }

    companion object {
        fun show(project: Project?) {
            NewProjectDialog(project).show()
        }
    }
}
