/*
 * Drives the new-project dialog page for Aspire templates and offers an install row for the
 * Aspire.ProjectTemplates NuGet package when the SDK is not known to be missing but no acceptable
 * templates exist. One boolean property controls both that row's visibility and a "workload not
 * installed" status message. Changes to the SDK, the template set, SDK installation or template
 * installation each recompute it from sdkProperty and tryGetAcceptableTemplates. While the install
 * service reports this package as being installed, the status message is held back.
 */
package com.jetbrains.rider.projectView.projectTemplates.generators

import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.util.setMinimumWidth
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.projectView.projectTemplates.NewProjectDialogContext
import com.jetbrains.rider.projectView.projectTemplates.ProjectTemplatesCollector
import com.jetbrains.rider.projectView.projectTemplates.ProjectTemplatesSharedModel
import com.jetbrains.rider.projectView.projectTemplates.StatusMessageType
import com.jetbrains.rider.projectView.projectTemplates.StatusMessages
import com.jetbrains.rider.projectView.projectTemplates.TemplatesInstallService
import com.jetbrains.rider.projectView.projectTemplates.components.InstallNuGetPackageComponent
import com.jetbrains.rider.projectView.projectTemplates.components.InstallSdkComponent
import com.jetbrains.rider.projectView.projectTemplates.components.ProjectTemplateSdk
import com.jetbrains.rider.usages.RiderProjectViewBundle

class AspireProjectTemplateGenerator(
    lifetime: Lifetime,
    context: NewProjectDialogContext,
    sharedModel: ProjectTemplatesSharedModel,
    projectTemplates: IOptProperty<Set<RdProjectTemplate>>,
) : TypeBasedProjectTemplateGenerator(lifetime, context, sharedModel, projectTemplates) {

    override val projectType = ProjectTemplatesCollector.ProjectType.Aspire

    override val defaultName: String = "AspireApp1"

    /**
     * Starts false. Setting it feeds the status-message listener below and the visibleIf binding
     * on the install row.
     */
    private val installRowVisibleProperty = AtomicBooleanProperty(false)

    // The install row is shown when the SDK is not known to be missing but no templates are available
    private val isInstallWorkloadVisible: (ProjectTemplateSdk, Set<RdProjectTemplate>?) -> Boolean =
        { sdk, templates -> sdk.isInstalled != false && templates.isNullOrEmpty() }

    /**
     * The packageName declared here is also compared with the install service's
     * currentlyInstalling value to tell whether this package is the one being installed.
     */
    private val installAspireComponent = object : InstallNuGetPackageComponent(
        lifetime,
        context,
        RiderProjectViewBundle.message("NewProjectDialog.workload.aspire.name")
    ) {
        override val packageName: String = "Aspire.ProjectTemplates"
        override val suggestInstallText: String =
            RiderProjectViewBundle.message("NewProjectDialog.Install.aspire.suggestion.title")
    }

    init {
        // Showing the row posts the message unless this package is already installing. Hiding it
        // removes every WorkloadNotInstalled message.
        installRowVisibleProperty.afterChange { isVisible ->
            if (isVisible) {
                if (TemplatesInstallService.getInstance().currentlyInstalling.get() != installAspireComponent.packageName) {
                    context.statusMessages.add(StatusMessages.workloadNotInstalled)
                }
            } else {
                context.statusMessages.removeIf { it.type == StatusMessageType.WorkloadNotInstalled }
            }
        }

        // When this package starts installing, the message is dropped at once. Any other value,
        // such as another package or none, recomputes the row's visibility.
        TemplatesInstallService.getInstance().currentlyInstalling.afterChange { currentlyInstalling ->
            if (currentlyInstalling == installAspireComponent.packageName) {
                context.statusMessages.removeIf { it.type == StatusMessageType.WorkloadNotInstalled }
            } else {
                installRowVisibleProperty.set(
                    isInstallWorkloadVisible(
                        sdkProperty.get(),
                        tryGetAcceptableTemplates()?.toSet()
                    )
                )
            }
        }

        // Once an SDK install finishes, the installed state may have changed, so both the row and
        // the template items are refreshed.
        InstallSdkComponent.installInProgress.afterChange { inProgress ->
            if (!inProgress) {
                updateInstallRowVisibility()
                updateItems()
            }
        }

        sdkProperty.afterChange {
            updateInstallRowVisibility()
        }

        projectTemplatesAdviseNotNull(lifetime) {
            updateInstallRowVisibility()
        }

        // Evaluated after the listener is attached, so a true result at construction also posts
        // the status message.
        installRowVisibleProperty.set(
            isInstallWorkloadVisible(
                sdkProperty.get(),
                tryGetAcceptableTemplates()?.toSet()
            )
        )

        targetFrameworkSelector.alwaysShowLatestPredefinedSdk = true
        // Only net8 and newer SDKs are offered for these templates.
        targetFrameworkSelector.minimumAvailableSdk = ProjectTemplateSdk.net8
    }

    override fun tryGetAcceptableTemplates(): List<RdProjectTemplate>? {
        // An SDK explicitly marked not installed yields null, not an empty list. An unknown (null)
        // install state falls through to the base lookup.
        if (sdkProperty.get().isInstalled == false)
            return null
        return super.tryGetAcceptableTemplates()
    }

    override fun createTemplateSpecificPanelAfterLanguage(): DialogPanel {
        val superPanel = super.createTemplateSpecificPanelAfterLanguage()

        val panel = com.intellij.ui.dsl.builder.panel {
            row {
                // The empty label is given the shared minimum label width, so the install
                // component lines up with the labelled rows of the base panel.
                label("")
                    .align(AlignY.TOP)
                    .applyToComponent { setMinimumWidth(minimumLabelWidth) }

                cell(installAspireComponent.component)
                    .align(AlignX.FILL).resizableColumn()
            }.layout(RowLayout.LABEL_ALIGNED).visibleIf(installRowVisibleProperty)

            row {
                cell(superPanel)
            }
        }

        // Recomputed once the panel exists, so the visibleIf binding starts from the current SDK
        // and template state.
        updateInstallRowVisibility()

        return panel
    }

    private fun updateInstallRowVisibility() {
        val templates = tryGetAcceptableTemplates()
        installRowVisibleProperty.set(
            isInstallWorkloadVisible(
                sdkProperty.get(),
                templates?.toSet()
            )
        )
    }

    override fun getType(template: RdProjectTemplate): String {
        // Strip the ".NET Aspire" prefix from the template type
        return super.getType(template).removePrefix(".NET Aspire").trim()
    }
}
