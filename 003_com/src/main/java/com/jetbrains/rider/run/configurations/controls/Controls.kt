package com.jetbrains.rider.run.configurations.controls

import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.run.configurations.launchSettings.LaunchSettingsJson

class PathSelector(name: String, id: String, val descriptor: FileChooserDescriptor, val lifetime: Lifetime? = null) : ControlBase(name, id) {
    val path: IProperty<String> = Property("")
}

class ProgramParametersEditor(name: String, id: String, val lifetime: Lifetime? = null) : ControlBase(name, id) {
    val parametersString: IProperty<String> = Property("")
}

class TextEditor(name: String, id: String, val lifetime: Lifetime? = null) : ControlBase(name, id) {
    val text: IProperty<String> = Property("")
}

open class FlagEditor(name: String, id: String) : ControlBase(name, id) {
    val isSelected: IProperty<Boolean> = Property(false)
}

class FlagEditorWithAction(name: String, id: String) : FlagEditor(name, id) {
    val actionText: IProperty<String> = Property("")
    val action: IProperty<(() -> Unit)?> = Property(null)
}

class EnvironmentVariablesEditor(name: String, id: String, val modifiable: Boolean = true, val showEnvFiles: Boolean = false) : ControlBase(name, id) {
    val envs: IProperty<Map<String, String>> = Property(emptyMap())
    val isPassParentEnvs: IProperty<Boolean> = Property(true)
    val envFilePaths: IProperty<List<String>> = Property(emptyList())
}

class EnvironmentVariablesViewer(name: String, id: String) : ControlBase(name, id) {
    val envs: IProperty<Map<String, String>> = Property(emptyMap())
}

class InfoLabel(name: String, id: String) : ControlBase(name, id) {
    val text: IProperty<String> = Property("")
    /** The link's text; null shows no link. */
    val actionText: IProperty<String?> = Property(null)
    val action: IProperty<(() -> Unit)?> = Property(null)
}

class ViewSeparator(name: String = "", id: String = "Separator") : ControlBase(name, id)

class StringSelector(name: String, id: String) : ControlBase(name, id) {
    val string: IOptProperty<String> = OptProperty()
    val stringList = ViewableList<String>()
}

class EnumSelector<T : Enum<T>>(name: String, id: String, values: Collection<T>,
                                val presentation: (T) -> String = { it.name }) : ControlBase(name, id) {
    val values: List<T> = values.toList()
    val rawValue: IOptProperty<T> = OptProperty()
}

class ProjectSelector(name: String, id: String) : ControlBase(name, id) {
    val project: IOptProperty<RunnableProject> = OptProperty()
    val projectList = ViewableList<RunnableProject>()
}

data class LaunchProfile(val name: String, val content: LaunchSettingsJson.Profile)

class LaunchProfileSelector(name: String, id: String) : ControlBase(name, id) {
    val profile: IOptProperty<LaunchProfile> = OptProperty()
    val profileList = ViewableList<LaunchProfile>()
    val isLoading: IProperty<Boolean> = Property(false)
}

class IisExpressCertificateIndicator(name: String, id: String) : ControlBase(name, id) {
    val applicationInfo: IProperty<com.jetbrains.rider.web.iis.IisExpressEnvironmentService.IisExpressApplicationInfo?> = Property(null)
}
