package com.jetbrains.rider.projectView.projectTemplates.providers

import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.projectView.projectTemplates.ProjectTemplatesCollector.ProjectType
import icons.RiderIcons
import javax.swing.Icon

/** The template types the dialogs know, each recognised by the tags (`dotnet new` classifications) of a template. */
object PredefinedProjectTemplateProvider {
    class PredefinedTemplateType(val projectType: ProjectType, val icon: Icon, private vararg val tags: String) {
        fun acceptableForTemplate(template: RdProjectTemplate): Boolean =
            template.tags.any { tag -> tags.any { it.equals(tag, ignoreCase = true) } }
    }

    val predefinedTemplateTypes: List<PredefinedTemplateType> = listOf(
        PredefinedTemplateType(ProjectType.Aspire, RiderIcons.Templates.TemplateProject, ".NET Aspire", "Aspire"),
        PredefinedTemplateType(ProjectType.Console, RiderIcons.Templates.TemplateProject, "Console"),
        PredefinedTemplateType(ProjectType.Library, RiderIcons.Templates.TemplateProject, "Library"),
        PredefinedTemplateType(ProjectType.UnitTest, RiderIcons.Templates.TemplateProject, "Test"),
        PredefinedTemplateType(ProjectType.Web, RiderIcons.Templates.TemplateProject, "Web"),
        PredefinedTemplateType(ProjectType.MAUI, RiderIcons.Templates.TemplateProject, "MAUI"),
        PredefinedTemplateType(ProjectType.Desktop, RiderIcons.Templates.TemplateProject, "Desktop", "WinForms", "WPF", "Avalonia"),
    )
}
