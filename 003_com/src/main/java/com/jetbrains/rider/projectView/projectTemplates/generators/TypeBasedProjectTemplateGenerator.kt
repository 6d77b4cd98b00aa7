package com.jetbrains.rider.projectView.projectTemplates.generators

import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.adviseNotNull
import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.projectView.projectTemplates.NewProjectDialogContext
import com.jetbrains.rider.projectView.projectTemplates.ProjectTemplatesCollector
import com.jetbrains.rider.projectView.projectTemplates.ProjectTemplatesSharedModel
import com.jetbrains.rider.projectView.projectTemplates.components.ProjectTemplateSdk
import com.jetbrains.rider.projectView.projectTemplates.providers.PredefinedProjectTemplateProvider

/**
 * Generates a project from one of the installed templates of one [projectType]; the user picks the
 * template by its type (see [getType]) in the panel.
 */
abstract class TypeBasedProjectTemplateGenerator(
    protected val lifetime: Lifetime,
    protected val context: NewProjectDialogContext,
    protected val sharedModel: ProjectTemplatesSharedModel,
    private val projectTemplates: IOptProperty<Set<RdProjectTemplate>>,
) {
    abstract val projectType: ProjectTemplatesCollector.ProjectType
    abstract val defaultName: String

    val sdkProperty: AtomicProperty<ProjectTemplateSdk> get() = sharedModel.sdk
    val targetFrameworkSelector = TargetFrameworkSelector()
    protected val minimumLabelWidth: Int = JBUI.scale(100)

    val items = AtomicProperty<List<String>>(emptyList())

    class TargetFrameworkSelector {
        var alwaysShowLatestPredefinedSdk: Boolean = false
        var minimumAvailableSdk: ProjectTemplateSdk? = null
    }

    protected fun projectTemplatesAdviseNotNull(lifetime: Lifetime, handler: (Set<RdProjectTemplate>) -> Unit) =
        projectTemplates.adviseNotNull(lifetime, handler)

    /** The installed templates of this generator's type; null while the templates are not loaded. */
    open fun tryGetAcceptableTemplates(): List<RdProjectTemplate>? {
        val templates = projectTemplates.valueOrNull ?: return null
        val type = PredefinedProjectTemplateProvider.predefinedTemplateTypes.firstOrNull { it.projectType == projectType }
        return templates.filter { type?.acceptableForTemplate(it) ?: false }
    }

    protected fun updateItems() {
        items.set(tryGetAcceptableTemplates().orEmpty().map { getType(it) }.distinct())
    }

    open fun getType(template: RdProjectTemplate): String = template.name

    open fun createTemplateSpecificPanelAfterLanguage(): DialogPanel {
        updateItems()
        return panel {
            row("Type:") {
                val types = comboBox(items.get())
                items.afterChange { list ->
                    types.component.removeAllItems()
                    list.forEach(types.component::addItem)
                }
            }
        }
    }
}
