/*
 * Holds a template's id, display name and description as an immutable value.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext

data class ProjectTemplateModel(val templateId: String, val name: String, val description: String)
