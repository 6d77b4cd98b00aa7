package com.jetbrains.rider.projectView.actions.newFile

/**
 * The "new file" actions of the project view whose use is counted, by action id. Statistics keep
 * only these ids (and [backendTypes]); any other value is not reported.
 */
val newActionsAllowed: Set<String> = setOf(
  "NewFile", "NewDir", "NewHtmlFile", "NewStylesheetFile", "NewJavaScriptFile", "NewTypeScriptFile", "NewJsonFile",
  "NewXmlFile", "NewEditorConfigFile", "NewGitIgnoreFile", "NewDockerfileAction", "NewPackageJsonAction",
)

/** The default file names of the backend's templates whose use is counted (a new class, interface…). */
val backendTypes: Set<String> = setOf(
  "Class", "Interface", "Record", "Struct", "Enum", "Delegate", "Module", "Controller", "ApiController", "RazorPage",
  "RazorComponent", "View", "Page", "UserControl", "Window", "ResourceDictionary", "Test", "Annotations",
)
