package com.jetbrains.rider.projectView.projectTemplates

import com.intellij.openapi.observable.properties.AtomicProperty
import com.jetbrains.rider.projectView.projectTemplates.components.ProjectTemplateSdk

/** What the template generators of one dialog share: the SDK picked, kept when switching between template types. */
class ProjectTemplatesSharedModel {
    val sdk = AtomicProperty(ProjectTemplateSdk.net8)
}
