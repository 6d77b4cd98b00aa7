package com.jetbrains.rider.projectView.projectTemplates.components

/** A .NET SDK version a template can target; [isInstalled] is null while that is not known. */
data class ProjectTemplateSdk(val version: String, val isInstalled: Boolean? = null) {
    companion object {
        val net8 = ProjectTemplateSdk("8.0")
    }
}
