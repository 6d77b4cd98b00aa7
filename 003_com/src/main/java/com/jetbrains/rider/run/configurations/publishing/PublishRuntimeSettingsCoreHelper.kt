/*
 * Builds the Swing controls for core .NET publish settings, keeps them in step with the
 * publishable project model and a run configuration, and turns a saved configuration into
 * MSBuild-style extra properties. createControls builds the widgets and wires listeners to the
 * project-model property and to the framework and deployment combos. placeControls then adds them
 * to the panel and records where provider-specific rows go, and getSettingsControls runs these in
 * that order and returns a listener that copies values both ways. getUiStateFromConfiguration
 * derives one state per option, which updatePublishOptionControlsView applies to the widgets.
 * Shared state is defaultTargetFramework on this object, plus two panel client properties: the
 * custom-row insertion index and the custom settings UI currently shown.
 */
package com.jetbrains.rider.run.configurations.publishing

import com.intellij.credentialStore.CredentialStore
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.UiUtils
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IPropertyView
import com.jetbrains.rider.model.CustomTargetExtraProperty
import com.jetbrains.rider.model.CustomTargetExtraPropertyBase
import com.jetbrains.rider.model.PublishableProjectModel
import com.jetbrains.rider.model.publishableProjectsModel
import com.jetbrains.rider.projectView.SolutionConfigurationManager
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.RiderRunBundle
import com.jetbrains.rider.run.configurations.NetTfmInfoUtil
import com.jetbrains.rider.run.configurations.publishing.base.PublishRunConfiguration
import com.jetbrains.rider.run.configurations.publishing.base.PublishRunConfigurationSettingsBase
import com.jetbrains.rider.run.configurations.publishing.base.PublishRunConfigurationTypeBase
import com.jetbrains.rider.run.configurations.publishing.providers.ICustomPublishSettingsUi
import com.jetbrains.rider.run.configurations.publishing.providers.IPublishRuntimeCoreSettingsProvider
import com.jetbrains.rider.run.configurations.publishing.providers.getSettingProvider
import com.jetbrains.rider.run.configurations.publishing.ui.addToPublishSettingsPanel
import java.awt.Component
import java.awt.event.ActionEvent
import java.awt.event.ItemEvent
import javax.swing.DefaultListCellRenderer
import javax.swing.JCheckBox
import javax.swing.JLabel
import javax.swing.JList
import javax.swing.JPanel
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.VisibleForTesting

object PublishRuntimeSettingsCoreHelper {
    private val logger: Logger = Logger.getInstance(PublishRuntimeSettingsCoreHelper::class.java)

    /**
     * Every widget the helper creates, gathered so that placement, visibility updates,
     * option-state updates and the configuration listener all work on the same instances; most
     * options come as a label and control pair.
     */
    data class PublishCoreControls(
        val targetFrameworkLabel: JLabel,
        val tfwCombo: ComboBox<String>,
        val deployModeLabel: JLabel,
        val deployModeCombo: ComboBox<String>,
        val targetRuntimeLabel: JLabel,
        val runtimeCombo: ComboBox<String>,
        val includeNativeLibsLabel: JLabel,
        val includeNativeLibsCheckBox: JCheckBox,
        val includeAllContentForSelfExtractLabel: JLabel,
        val includeAllContentForSelfExtractCheckBox: JCheckBox,
        val readyToRunCheckbox: JCheckBox,
        val readyToRunLabel: JLabel,
        val produceSingleFileCheckbox: JCheckBox,
        val produceSingleFileLabel: JLabel,
        val trimUnusedAssembliesCheckbox: JCheckBox,
        val trimUnusedAssembliesLabel: JLabel,
        val configurationAndPlatformLabel: JLabel,
        val configurationAndPlatform: ComboBox<ConfigurationAndPlatform>
    )

    /**
     * One solution configuration and platform pair offered in the configuration combo;
     * ConfigurationAndPlatformRenderer shows it as "configuration|platform", for example
     * "Release|Any CPU".
     */
    data class ConfigurationAndPlatform(
        @NlsSafe val configuration: String,
        @NlsSafe val platform: String
    )

    /**
     * Runtime entry that means no specific runtime: getExtraParameters emits no RuntimeIdentifier
     * for it, and the option-state logic disables ReadyToRun, single file and trimming and hides
     * the self-extract options while it is selected.
     */
    @NlsSafe
    internal const val portableRuntimeString = "Portable"

    /**
     * The deployment mode is stored in the combo as this display text, so self-contained is
     * derived by comparing the selected item with selfContainedDeployString rather than from an
     * index.
     */
    @Nls
    internal val fwDependentDeployString = RiderRunBundle.message("publish.settings.framework.dependent")

    @Nls
    internal val selfContainedDeployString = RiderRunBundle.message("publish.settings.self.contained")

    /**
     * Panel client property set by placeControls to the component count right after the core rows;
     * updateCustomSettingsUi inserts provider rows from this index and logs an error and does
     * nothing if it is missing.
     */
    private val CUSTOM_SETTING_INSERTION_POINT_KEY = Key<Int>("PUBLISH_CUSTOM_SETTINGS_INSERTION_POINT")
    /**
     * Panel client property holding the custom settings UI currently inserted, or null, so the
     * next update can remove exactly those rows before adding new ones.
     */
    internal val CUSTOM_SETTING_UI_KEY = Key<ICustomPublishSettingsUi?>("PUBLISH_CUSTOM_SETTINGS")

    /**
     * Shared by every editor because it lives on this object: set only once, while still empty, to
     * the first framework added by populateTargetFrameworks, and used by resetEditorFrom when a
     * configuration has no target framework.
     */
    @Nls
    internal var defaultTargetFramework: String = ""
        private set

    /**
     * States for one option: DISABLED only greys a control out, ENABLED is meant for combos, TRUE
     * and FALSE show a checkbox enabled and set its check, and NOT_VISIBLE hides the control and,
     * for checkboxes, clears the check.
     */
    enum class PublishOptionState {
        DISABLED,
        ENABLED,
        TRUE,
        FALSE,
        NOT_VISIBLE,
    }

    /**
     * Keys of the state map built by getUiStateFromConfiguration; the first five map to checkboxes
     * and the last two to combos in updatePublishOptionControlsView.
     */
    enum class PublishOptions {
        INCLUDE_NATIVE_LIBS,
        INCLUDE_ALL_LIBS,
        READY_TO_RUN,
        PRODUCE_SINGLE_FILE,
        TRIM_UNUSED_ASSEMBLIES,
        DEPLOY_MODE,
        RUNTIME_IDENTIFIER,
    }

    /**
     * Settings that the listener reads and writes and that getExtraParameters turns into
     * properties; a null runtime, like Portable, produces no RuntimeIdentifier, and null
     * configuration or platform are sent as empty strings.
     */
    interface CoreRuntimeSettings {
        var selfContained: Boolean
        var runtime: String?
        var targetFramework: String?
        var produceSingleFile: Boolean
        var readyToRun: Boolean
        var trimUnusedAssemblies: Boolean
        var includeNativeLibsForSelfExtract: Boolean
        var includeAllContentForSelfExtract: Boolean
        var configuration: String?
        var platform: String?
        var extraSettings: MutableMap<String, String>
        val passwordStorage: CredentialStore
    }

    /**
     * With no SolutionConfigurationManager the combo is empty. Items are sorted by configuration
     * name, and the first whose configuration contains "Release" (case-sensitive) is preselected:
     * from Debug|Any CPU, Release|Any CPU and Release|x64 this selects Release|Any CPU, and with
     * no such item the selection is null.
     */
    fun createConfigurationAndPlatformComboBox(project: Project): LabeledComponent<ComboBox<ConfigurationAndPlatform>> {
        val manager = SolutionConfigurationManager.tryGetInstance(project)

        val items = (manager?.getSolutionConfigurationsAndPlatforms() ?: emptyList())
            .sortedBy { it.configuration }.map {
                ConfigurationAndPlatform(it.configuration, it.platform)
            }.toTypedArray()

        // The LabeledComponent's own label is left empty; createControls pairs the combo with a
        // separate JLabel instead.
        val box = LabeledComponent.create(ComboBox(items), "")
        box.component.setSwingPopup(false)
        box.component.renderer = ConfigurationAndPlatformRenderer()

        box.component.selectedItem = items.firstOrNull {
            it.configuration.contains("Release")
        }

        return box
    }

    /**
     * Must run after createControls and before any custom settings update, because it records the
     * insertion index that updateCustomSettingsUi depends on; rows are added in the order listed,
     * so changing this order changes the panel layout.
     */
    fun placeControls(
        lifetime: Lifetime,
        projectProperty: IPropertyView<PublishableProjectModel?>,
        panel: JPanel,
        controls: PublishCoreControls
    ) {
        panel.addToPublishSettingsPanel(
            controls.configurationAndPlatformLabel,
            controls.configurationAndPlatform
        )

        panel.addToPublishSettingsPanel(controls.targetFrameworkLabel, controls.tfwCombo)
        panel.addToPublishSettingsPanel(controls.deployModeLabel, controls.deployModeCombo)
        panel.addToPublishSettingsPanel(controls.targetRuntimeLabel, controls.runtimeCombo)
        panel.addToPublishSettingsPanel(controls.readyToRunLabel, controls.readyToRunCheckbox)
        panel.addToPublishSettingsPanel(
            controls.trimUnusedAssembliesLabel,
            controls.trimUnusedAssembliesCheckbox
        )
        panel.addToPublishSettingsPanel(
            controls.produceSingleFileLabel,
            controls.produceSingleFileCheckbox
        )
        panel.addToPublishSettingsPanel(
            controls.includeNativeLibsLabel,
            controls.includeNativeLibsCheckBox
        )
        panel.addToPublishSettingsPanel(
            controls.includeAllContentForSelfExtractLabel,
            controls.includeAllContentForSelfExtractCheckBox
        )
        // Taken after every core row is added, so provider rows are inserted below the core
        // controls rather than between them.
        UiUtils.putUserData(panel, CUSTOM_SETTING_INSERTION_POINT_KEY, panel.componentCount)

        // Each model value the property reports resets visibility, which is why option states must
        // be applied again afterwards for the checkboxes to show their real state.
        projectProperty.advise(lifetime) { model ->
            updateControlsVisibility(controls, model)
        }
    }

    /**
     * Shows the core controls only when the model reports a .NET Core project, and hides them for
     * a null model. Whatever the model, it disables the ReadyToRun, single-file and trim
     * checkboxes and hides both self-extract rows; updatePublishOptionControlsView later sets
     * their real state.
     */
    private fun updateControlsVisibility(
        controls: PublishCoreControls,
        model: PublishableProjectModel?
    ) {

        val visible = model?.isDotNetCore ?: false

        controls.configurationAndPlatformLabel.isVisible = visible
        controls.configurationAndPlatform.isVisible = visible
        controls.targetFrameworkLabel.isVisible = visible
        controls.tfwCombo.isVisible = visible
        controls.deployModeLabel.isVisible = visible
        controls.targetRuntimeLabel.isVisible = visible
        controls.deployModeCombo.isVisible = visible
        controls.runtimeCombo.isVisible = visible
        controls.readyToRunCheckbox.isVisible = visible
        controls.readyToRunCheckbox.isEnabled = false
        controls.readyToRunLabel.isVisible = visible
        controls.produceSingleFileCheckbox.isVisible = visible
        controls.produceSingleFileCheckbox.isEnabled = false
        controls.produceSingleFileLabel.isVisible = visible
        controls.produceSingleFileLabel.isEnabled = false
        controls.trimUnusedAssembliesLabel.isVisible = visible
        controls.trimUnusedAssembliesLabel.isEnabled = false
        controls.trimUnusedAssembliesCheckbox.isVisible = visible
        controls.trimUnusedAssembliesCheckbox.isEnabled = false
        // The self-extract rows are hidden here for every model; only applyStateToCheckBox with
        // TRUE, FALSE or ENABLED makes them visible again.
        controls.includeNativeLibsLabel.isVisible = false
        controls.includeNativeLibsCheckBox.isVisible = false
        controls.includeAllContentForSelfExtractLabel.isVisible = false
        controls.includeAllContentForSelfExtractCheckBox.isVisible = false
    }

    /**
     * Rebuilds the framework combo from the model's outputs, then makes the deployment combo fit
     * the provider for the selected framework. Frameworks are sorted as plain strings, so net48
     * comes before net6.0. Adding items and setting the selection fire the framework combo's item
     * listener once createControls has attached it.
     */
    private fun populateTargetFrameworks(
        box: ComboBox<String>,
        project: Project,
        box1: ComboBox<String>,
        model: PublishableProjectModel?
    ) {
        // Read before removeAllItems clears the model, so a framework that is still among the
        // outputs stays selected after the rebuild.
        val previousSelection = box.selectedItem as String?
        box.removeAllItems()
        val sortedOutputs = (model?.projectOutputs ?: listOf()).sortedBy { it.tfmInMsbuildFormat }
        sortedOutputs.forEach {
            val tfmMsbuild = it.tfmInMsbuildFormat
            box.addItem(tfmMsbuild)
            // Filled only on the first call that sees an output; later projects with other
            // frameworks do not change it.
            if (defaultTargetFramework.isEmpty()) {
                defaultTargetFramework = tfmMsbuild
            }
            if (tfmMsbuild == previousSelection) {
                box.selectedItem = tfmMsbuild
            }
        }

        val tfm = box.selectedItem as? String?
        val settingsProvider = getSettingProvider(project, model, tfm)
        // For an always self-contained provider, framework-dependent is removed, leaving only
        // self-contained. Otherwise, if only one entry is left from an earlier removal,
        // framework-dependent is added back and selected: two entries become one, and one becomes
        // two again with framework-dependent chosen.
        if (model != null && settingsProvider.isAlwaysSelfContained) {
            if (box1.itemCount > 1) {
                box1.removeItem(fwDependentDeployString)
            }
        } else if (box1.itemCount == 1) {
            box1.addItem(fwDependentDeployString)
            box1.selectedItem = fwDependentDeployString
        }
    }

    /**
     * Called for every ItemEvent on the framework combo, deselection included, with event.item the
     * framework affected; anything that is not a String ends the call at once.
     */
    private fun onTargetFrameworkChanged(
        project: Project,
        view: IPropertyView<PublishableProjectModel?>,
        box: ComboBox<String>,
        panel: JPanel,
        event: ItemEvent
    ) {
        val tfw = event.item as? String ?: return
        val settingsProvider: IPublishRuntimeCoreSettingsProvider =
            getSettingProvider(project, view.value, tfw)

        val newRuntimes = settingsProvider.knownRuntimes
        // Leave the runtime list untouched when it already shows exactly the new runtimes
        if (newRuntimes.size == box.model.size) {
            val newRuntimesAreDifferentFromItemsShown = newRuntimes.indices.any {
                newRuntimes[it] != box.model.getElementAt(it)
            }
            if (!newRuntimesAreDifferentFromItemsShown) {
                return
            }
        }

        // A changed list replaces any typed or chosen runtime with the provider's first runtime,
        // or with null when the list is empty, and then rebuilds the provider-specific rows.
        box.removeAllItems()
        newRuntimes.forEach {
            box.addItem(it)
        }
        box.selectedItem = newRuntimes.firstOrNull()

        updateCustomSettingsUi(settingsProvider, panel)
    }

    /**
     * Removes the label and component of each row from the previously stored custom UI, inserts
     * the new provider's rows from the recorded index, and stores the new UI, which may be null,
     * so the next call can remove it in turn.
     */
    private fun updateCustomSettingsUi(
        settingProvider: IPublishRuntimeCoreSettingsProvider,
        mainPanel: JPanel,
    ) {
        val insertionIndex = mainPanel.getClientProperty(CUSTOM_SETTING_INSERTION_POINT_KEY) as? Int
        if (insertionIndex == null) {
            logger.error("$CUSTOM_SETTING_INSERTION_POINT_KEY should not be null")
            return
        }

        (mainPanel.getClientProperty(CUSTOM_SETTING_UI_KEY) as? ICustomPublishSettingsUi)?.let {
            for (row in it.rows) {
                mainPanel.remove(row.label)
                mainPanel.remove(row.component)
            }
        }

        val customSettingsUi = settingProvider.createExtraSettingsUi()
        if (customSettingsUi != null) {
            // The index moves on by two per row, matching the label and component that are removed
            // per row, so the rows keep their order: rows inserted from index 20 go to 20, 22, 24
            // and so on.
            var insertionIndexInternal = insertionIndex
            for (row in customSettingsUi.rows) {
                row.addTo(mainPanel, insertionIndexInternal)
                insertionIndexInternal++
                insertionIndexInternal++
            }
        }
        UiUtils.putUserData(mainPanel, CUSTOM_SETTING_UI_KEY, customSettingsUi)
    }

    /**
     * Runs on every action of the deployment combo. Any mode but self-contained puts Portable back
     * at the top of the runtime list unless it is already first; self-contained removes Portable
     * unless the selected runtime is a wasm runtime.
     */
    private fun onDeploymentModeChanged(
        box: ComboBox<String>,
        box1: ComboBox<String>,
        event: ActionEvent
    ) {
        if (box.selectedItem != selfContainedDeployString) {
            if (box1.getItemAt(0) != portableRuntimeString) {
                box1.insertItemAt(portableRuntimeString, 0)
            }
        } else {
            if (!box1.isWasmSelected()) {
                box1.removeItem(portableRuntimeString)
            }
        }
    }

    /**
     * Reads the runtime combo's current selection, which may be typed text because the combo is
     * editable.
     */
    private fun ComboBox<String>.isWasmSelected(): Boolean {
        val runtime: String? = this.selectedItem as? String
        return isWasmRuntime(runtime)
    }

    /**
     * Matches by case-sensitive substring, so "browser-wasm" counts and "WASM" does not; a null
     * runtime is not wasm.
     */
    private fun isWasmRuntime(runtime: String?) = runtime?.contains("wasm") ?: false

    /**
     * Creates every control and wires its listeners, returning them unplaced; placeControls must
     * add them to the panel. The deployment combo starts with framework-dependent first, so
     * framework-dependent is selected unless populateTargetFrameworks changes it.
     */
    fun createControls(
        lifetime: Lifetime,
        projectProperty: IPropertyView<PublishableProjectModel?>,
        mainPanel: JPanel,
        project: Project
    ): PublishCoreControls {
        val tfwCombo = ComboBox<String>()
        val deployModeCombo = ComboBox(arrayOf(fwDependentDeployString, selfContainedDeployString))
        // Registered before the framework item listener below is attached, so any population that
        // happens now does not rebuild the runtime list; the initial runtime list comes from the
        // provider query that follows.
        projectProperty.advise(lifetime) { model ->
            populateTargetFrameworks(tfwCombo, project, deployModeCombo, model)
        }
        val targetFrameworkLabel = JLabel(RiderRunBundle.message("label.target.framework.with.colon") + " ")
        targetFrameworkLabel.labelFor = tfwCombo
        targetFrameworkLabel.setDisplayedMnemonic('f')
        val deployModeLabel = JLabel(RiderRunBundle.message("label.deployment.mode.with.colon") + " ")
        deployModeLabel.labelFor = deployModeCombo
        deployModeLabel.setDisplayedMnemonic('m')
        // Uses whatever framework the advise handler selected, or null if the model had no
        // outputs, to pick the provider whose runtimes seed the combo.
        val knownRuntimes =
            getSettingProvider(
                project,
                projectProperty.value,
                tfwCombo.selectedItem as? String
            ).knownRuntimes

        val runtimeCombo = ComboBox(knownRuntimes)
        // Editable so that a runtime identifier the provider does not list can be typed in;
        // applyEditorTo stores the selected item as a String.
        runtimeCombo.isEditable = true
        tfwCombo.addItemListener { e ->
            onTargetFrameworkChanged(
                project,
                projectProperty,
                runtimeCombo,
                mainPanel,
                e
            )
        }
        val readyToRunCheckbox = JCheckBox()
        val readyToRunLabel = JLabel(RiderRunBundle.message("PublishRuntimeSettingsCoreHelper.label.ready.to.run"))
        readyToRunLabel.labelFor = readyToRunCheckbox
        readyToRunLabel.setDisplayedMnemonic('R')
        val produceSingleFileCheckbox = JCheckBox()
        val produceSingleFileLabel =
            JLabel(RiderRunBundle.message("PublishRuntimeSettingsCoreHelper.label.produce.single.file"))
        produceSingleFileLabel.labelFor = produceSingleFileCheckbox
        produceSingleFileLabel.setDisplayedMnemonic('P')
        val trimUnusedAssembliesCheckbox = JCheckBox()
        val trimUnusedAssembliesLabel =
            JLabel(RiderRunBundle.message("PublishRuntimeSettingsCoreHelper.label.trim.unused.assemblies"))
        trimUnusedAssembliesLabel.labelFor = trimUnusedAssembliesCheckbox
        trimUnusedAssembliesLabel.setDisplayedMnemonic('T')
        val includeNativeLibsCheckBox = JCheckBox()
        val includeNativeLibsLabel =
            JLabel(RiderRunBundle.message("PublishRuntimeSettingsCoreHelper.label.include.native.libraries.for.self.extract"))
        includeNativeLibsLabel.labelFor = includeNativeLibsCheckBox
        includeNativeLibsLabel.setDisplayedMnemonic('I')
        val includeAllContentForSelfExtractCheckBox = JCheckBox()
        val includeAllContentForSelfExtractLabel =
            JLabel(RiderRunBundle.message("PublishRuntimeSettingsCoreHelper.label.include.all.content.for.self.extract"))
        includeAllContentForSelfExtractLabel.labelFor = includeAllContentForSelfExtractCheckBox
        includeAllContentForSelfExtractLabel.setDisplayedMnemonic('I')

        // Attached after the runtime combo exists because the handler adds Portable to that combo
        // or removes it.
        deployModeCombo.addActionListener { e -> onDeploymentModeChanged(deployModeCombo, runtimeCombo, e) }

        val targetRuntimeLabel = JLabel(RiderRunBundle.message("label.target.runtime.with.colon") + " ")
        targetRuntimeLabel.labelFor = runtimeCombo
        targetRuntimeLabel.setDisplayedMnemonic('u')

        // The LabeledComponent wrapper is only used to build the combo; its inner ComboBox is what
        // goes into the controls and gets the mnemonic label.
        val configurationAndPlatformChoice = createConfigurationAndPlatformComboBox(project)
        val configurationAndPlatformLabel = JLabel(RiderRunBundle.message("label.configuration.with.colon") + " ")
        configurationAndPlatformLabel.setLabelFor(configurationAndPlatformChoice.component)
        configurationAndPlatformLabel.setDisplayedMnemonic('u')

        val component = configurationAndPlatformChoice.component
        return PublishCoreControls(
            targetFrameworkLabel,
            tfwCombo,
            deployModeLabel,
            deployModeCombo,
            targetRuntimeLabel,
            runtimeCombo,
            includeNativeLibsLabel,
            includeNativeLibsCheckBox,
            includeAllContentForSelfExtractLabel,
            includeAllContentForSelfExtractCheckBox,
            readyToRunCheckbox,
            readyToRunLabel,
            produceSingleFileCheckbox,
            produceSingleFileLabel,
            trimUnusedAssembliesCheckbox,
            trimUnusedAssembliesLabel,
            configurationAndPlatformLabel,
            component
        )
    }

    /**
     * Puts the five checkbox options back to their defaults, hidden for the self-extract pair and
     * disabled for the others; used when Portable or a wasm runtime is selected, and overrides any
     * earlier trim result.
     */
    private fun applyDisabledOptionStates(optionState: MutableMap<PublishOptions, PublishOptionState>) {
        optionState[PublishOptions.INCLUDE_NATIVE_LIBS] = PublishOptionState.NOT_VISIBLE
        optionState[PublishOptions.INCLUDE_ALL_LIBS] = PublishOptionState.NOT_VISIBLE
        optionState[PublishOptions.PRODUCE_SINGLE_FILE] = PublishOptionState.DISABLED
        optionState[PublishOptions.READY_TO_RUN] = PublishOptionState.DISABLED
        optionState[PublishOptions.TRIM_UNUSED_ASSEMBLIES] = PublishOptionState.DISABLED
    }

    /**
     * Trimming becomes TRUE or FALSE only for a self-contained, non-wasm runtime; otherwise it
     * keeps the state already in the map, DISABLED at the start. A later step can still set it
     * back to DISABLED when the runtime is Portable.
     */
    private fun <T> applyTrimOption(
        configuration: PublishRunConfiguration<T>,
        optionState: MutableMap<PublishOptions, PublishOptionState>
    ) where T : PublishRunConfigurationSettingsBase, T : CoreRuntimeSettings {
        if (configuration.settings.selfContained) {
            if (!isWasmRuntime(configuration.settings.runtime)) {
                if (configuration.settings.trimUnusedAssemblies) {
                    optionState[PublishOptions.TRIM_UNUSED_ASSEMBLIES] = PublishOptionState.TRUE
                } else {
                    optionState[PublishOptions.TRIM_UNUSED_ASSEMBLIES] = PublishOptionState.FALSE
                }
            }
        }
    }

    /**
     * A null runtime counts as neither Portable nor wasm, so ReadyToRun and single file become
     * TRUE or FALSE from the settings; Portable or wasm instead reset all five checkbox options
     * through applyDisabledOptionStates.
     */
    private fun <T> applyReadyToRunAndSingleFileOptions(
        configuration: PublishRunConfiguration<T>,
        optionState: MutableMap<PublishOptions, PublishOptionState>,
    ) where T : PublishRunConfigurationSettingsBase, T : CoreRuntimeSettings {
        if (configuration.settings.runtime == portableRuntimeString ||
            isWasmRuntime(configuration.settings.runtime)
        ) {
            applyDisabledOptionStates(optionState)
        } else {
            if (configuration.settings.readyToRun) {
                optionState[PublishOptions.READY_TO_RUN] = PublishOptionState.TRUE
            } else {
                optionState[PublishOptions.READY_TO_RUN] = PublishOptionState.FALSE
            }

            if (configuration.settings.produceSingleFile) {
                optionState[PublishOptions.PRODUCE_SINGLE_FILE] = PublishOptionState.TRUE
            } else {
                optionState[PublishOptions.PRODUCE_SINGLE_FILE] = PublishOptionState.FALSE
            }
        }
    }

    /**
     * Depends on running after applyReadyToRunAndSingleFileOptions; when single file is off, the
     * self-extract options keep the hidden state they had.
     */
    private fun <T> applyNativeLibsOptions(
        configuration: PublishRunConfiguration<T>,
        optionState: MutableMap<PublishOptions, PublishOptionState>
    ) where T : PublishRunConfigurationSettingsBase, T : CoreRuntimeSettings {
        // With single file on and a runtime other than Portable or wasm, the native-libs option
        // appears. The all-content option is shown only when native libs is also on.
        if (configuration.settings.produceSingleFile &&
            configuration.settings.runtime != portableRuntimeString &&
            !isWasmRuntime(configuration.settings.runtime)
        ) {
            optionState[PublishOptions.PRODUCE_SINGLE_FILE] = PublishOptionState.TRUE
            if (configuration.settings.includeNativeLibsForSelfExtract) {
                optionState[PublishOptions.INCLUDE_NATIVE_LIBS] = PublishOptionState.TRUE

                if (configuration.settings.includeAllContentForSelfExtract) {
                    optionState[PublishOptions.INCLUDE_ALL_LIBS] = PublishOptionState.TRUE
                } else {
                    optionState[PublishOptions.INCLUDE_ALL_LIBS] = PublishOptionState.FALSE
                }
            } else {
                optionState[PublishOptions.INCLUDE_NATIVE_LIBS] = PublishOptionState.FALSE
                // With native libraries off, the all-content option is hidden, and hiding clears
                // its checkbox, so the next applyEditorTo stores false for it.
                optionState[PublishOptions.INCLUDE_ALL_LIBS] = PublishOptionState.NOT_VISIBLE
            }
        }
    }

    /**
     * Starts from fixed defaults and applies the steps in order, each one overriding the last, so
     * the provider's availability checks, applied last, can hide any option. For example,
     * self-contained win-x64 with trim on, ReadyToRun off, single file on and native libs off,
     * under a provider offering everything and three runtimes, gives trim TRUE, ReadyToRun FALSE,
     * single file TRUE, native libs FALSE, all content NOT_VISIBLE, and both combos ENABLED.
     */
    fun <T> getUiStateFromConfiguration(
        configuration: PublishRunConfiguration<T>
    ): MutableMap<PublishOptions, PublishOptionState> where T : PublishRunConfigurationSettingsBase, T : CoreRuntimeSettings {

        val finalUiState = mutableMapOf(
            PublishOptions.INCLUDE_NATIVE_LIBS to PublishOptionState.NOT_VISIBLE,
            PublishOptions.INCLUDE_ALL_LIBS to PublishOptionState.NOT_VISIBLE,
            PublishOptions.PRODUCE_SINGLE_FILE to PublishOptionState.DISABLED,
            PublishOptions.READY_TO_RUN to PublishOptionState.DISABLED,
            PublishOptions.TRIM_UNUSED_ASSEMBLIES to PublishOptionState.DISABLED,
            PublishOptions.DEPLOY_MODE to PublishOptionState.ENABLED,
            PublishOptions.RUNTIME_IDENTIFIER to PublishOptionState.ENABLED
        )

        applyTrimOption(configuration, finalUiState)
        applyReadyToRunAndSingleFileOptions(configuration, finalUiState)
        applyNativeLibsOptions(configuration, finalUiState)
        applyProviderAvailability(configuration, finalUiState)
        return finalUiState
    }

    /**
     * Picks the provider from the configuration's stored framework as is, without the fallback
     * getExtraParameters applies; a provider listing at most one runtime hides the runtime combo.
     */
    private fun <T> applyProviderAvailability(
        configuration: PublishRunConfiguration<T>,
        finalUiState: MutableMap<PublishOptions, PublishOptionState>
    ) where T : PublishRunConfigurationSettingsBase, T : CoreRuntimeSettings {
        val project = configuration.project
        val settingsProvider: IPublishRuntimeCoreSettingsProvider = getSettingProvider(
            project,
            configuration.getPublishableProjectModel(),
            configuration.settings.targetFramework
        )

        if (!settingsProvider.isReadyToRunAvailable) {
            finalUiState[PublishOptions.READY_TO_RUN] = PublishOptionState.NOT_VISIBLE
        }
        if (!settingsProvider.isDeployModeComboAvailable) {
            finalUiState[PublishOptions.DEPLOY_MODE] = PublishOptionState.NOT_VISIBLE
        }
        if (!settingsProvider.isProduceSingleFileAvailable) {
            finalUiState[PublishOptions.PRODUCE_SINGLE_FILE] = PublishOptionState.NOT_VISIBLE
        }
        if (!settingsProvider.isTrimUnusedAssembliesAvailable) {
            finalUiState[PublishOptions.TRIM_UNUSED_ASSEMBLIES] = PublishOptionState.NOT_VISIBLE
        }
        if (settingsProvider.knownRuntimes.count() <= 1) {
            finalUiState[PublishOptions.RUNTIME_IDENTIFIER] = PublishOptionState.NOT_VISIBLE
        }
    }

    /**
     * DISABLED only greys the pair out and leaves visibility and the check alone, so a checkbox
     * hidden earlier stays hidden. ENABLED is treated like FALSE and clears the check. NOT_VISIBLE
     * also clears it, so the next applyEditorTo writes false for a hidden option.
     */
    private fun applyStateToCheckBox(
        state: PublishOptionState,
        checkbox: JCheckBox,
        label: JLabel
    ) {
        when (state) {
            PublishOptionState.DISABLED -> {
                checkbox.isEnabled = false
                label.isEnabled = false
            }

            PublishOptionState.FALSE, PublishOptionState.ENABLED -> {
                checkbox.isEnabled = true
                label.isEnabled = true
                checkbox.isVisible = true
                label.isVisible = true
                checkbox.isSelected = false
            }

            PublishOptionState.TRUE -> {
                checkbox.isEnabled = true
                label.isEnabled = true
                checkbox.isVisible = true
                label.isVisible = true
                checkbox.isSelected = true
            }

            PublishOptionState.NOT_VISIBLE -> {
                checkbox.isVisible = false
                label.isVisible = false
                checkbox.isSelected = false
            }
        }
    }

    /**
     * Combos never have their selection changed here; TRUE and FALSE are logged as errors and then
     * handled like ENABLED.
     */
    private fun <T> applyStateToComboBox(
        state: PublishOptionState,
        comboBox: ComboBox<T>,
        label: JLabel
    ) {
        when (state) {
            PublishOptionState.DISABLED -> {
                comboBox.isEnabled = false
                label.isEnabled = false
            }

            PublishOptionState.FALSE, PublishOptionState.TRUE -> {
                logger.error("Unsupported state type for combobox")
                comboBox.isEnabled = true
                label.isEnabled = true
                comboBox.isVisible = true
                label.isVisible = true
            }

            PublishOptionState.ENABLED -> {
                comboBox.isEnabled = true
                label.isEnabled = true
                comboBox.isVisible = true
                label.isVisible = true
            }

            PublishOptionState.NOT_VISIBLE -> {
                comboBox.isVisible = false
                label.isVisible = false
            }
        }
    }

    /**
     * Every key is in the map from getUiStateFromConfiguration, so each let block runs. Because
     * FALSE and NOT_VISIBLE clear checkboxes, the widgets can stop matching the stored settings
     * until the next applyEditorTo writes them back.
     */
    fun <T> updatePublishOptionControlsView(
        controls: PublishCoreControls,
        configuration: PublishRunConfiguration<T>
    ) where T : PublishRunConfigurationSettingsBase, T : CoreRuntimeSettings {

        val uiState = getUiStateFromConfiguration(configuration)
        uiState[PublishOptions.TRIM_UNUSED_ASSEMBLIES]?.let {
            applyStateToCheckBox(it, controls.trimUnusedAssembliesCheckbox, controls.trimUnusedAssembliesLabel)
        }
        uiState[PublishOptions.PRODUCE_SINGLE_FILE]?.let {
            applyStateToCheckBox(it, controls.produceSingleFileCheckbox, controls.produceSingleFileLabel)
        }
        uiState[PublishOptions.READY_TO_RUN]?.let {
            applyStateToCheckBox(it, controls.readyToRunCheckbox, controls.readyToRunLabel)
        }

        uiState[PublishOptions.INCLUDE_NATIVE_LIBS]?.let {
            applyStateToCheckBox(it, controls.includeNativeLibsCheckBox, controls.includeNativeLibsLabel)
        }

        uiState[PublishOptions.INCLUDE_ALL_LIBS]?.let {
            applyStateToCheckBox(
                it,
                controls.includeAllContentForSelfExtractCheckBox,
                controls.includeAllContentForSelfExtractLabel
            )
        }

        uiState[PublishOptions.DEPLOY_MODE]?.let {
            applyStateToComboBox(it, controls.deployModeCombo, controls.deployModeLabel)
        }
        uiState[PublishOptions.RUNTIME_IDENTIFIER]?.let {
            applyStateToComboBox(it, controls.runtimeCombo, controls.targetRuntimeLabel)
        }
    }

    fun <T> createConfigurationListener(
        controls: PublishCoreControls,
        mainPanel: JPanel
    ): PublishRunConfigurationTypeBase.ConfigurationListener<T> where T : PublishRunConfigurationSettingsBase, T : CoreRuntimeSettings {
        return ControlsConfigurationListener(controls, mainPanel)
    }

    /**
     * Runs creation, placement and listener creation in that order; the insertion index for custom
     * rows exists only after placeControls, which the returned listener's resetEditorFrom relies
     * on.
     */
    fun <T> getSettingsControls(
        lifetime: Lifetime,
        projectProperty: IPropertyView<PublishableProjectModel?>,
        panel: JPanel,
        project: Project
    ): PublishRunConfigurationTypeBase.ConfigurationListener<T>
            where T : PublishRunConfigurationSettingsBase, T : CoreRuntimeSettings {
        val controls = createControls(lifetime, projectProperty, panel, project)
        placeControls(lifetime, projectProperty, panel, controls)
        return createConfigurationListener(controls, panel)
    }

    /**
     * Builds the property list for publishing from the stored settings; the five option booleans
     * are always sent as they are stored, whatever state the UI gave those options.
     * Provider-specific properties are appended after the core ones.
     */
    fun <T> getExtraParameters(
        configuration: PublishRunConfiguration<T>
    ): MutableList<CustomTargetExtraPropertyBase> where T : PublishRunConfigurationSettingsBase, T : CoreRuntimeSettings {
        val project = configuration.project

        val readyToRun = configuration.settings.readyToRun
        val produceSingleFile = configuration.settings.produceSingleFile
        val trimUnusedAssemblies = configuration.settings.trimUnusedAssemblies
        val includeNativeLibsForSelfExtract = configuration.settings.includeNativeLibsForSelfExtract
        val includeAllContentForSelfExtract = configuration.settings.includeAllContentForSelfExtract

        val result = arrayListOf<CustomTargetExtraPropertyBase>()

        val projectModel = configuration.getPublishableProjectModel()
        var targetFramework = configuration.settings.targetFramework
        // A stored framework not found among the outputs is replaced by the lowest one by string
        // order: net7.0 with outputs net8.0 and net6.0 becomes net6.0. With no model or no
        // outputs, the warning is still logged but the stored framework is kept.
        if (targetFramework != null) {
            val projectOutputs = projectModel?.projectOutputs ?: emptyList()
            val configurationIsValid = projectOutputs.any { it.tfmInMsbuildFormat == targetFramework }

            if (!configurationIsValid) {
                // The configured TFM is not among the project outputs,
                // so fall back to the lowest available one

                val defaultTargetFramework = projectOutputs.minOfOrNull { it.tfmInMsbuildFormat }
                    ?: targetFramework

                logger.warn("Configuration ${configuration.name} is set up to use TFM $targetFramework " +
                        "which isn't available across ${projectModel?.projectOutputs?.size} " +
                        "outputs of project \"${projectModel?.projectFilePath}\". " +
                        "Default TFM of $defaultTargetFramework will be selected")

                targetFramework = defaultTargetFramework
            }
        }


        // A null framework produces no TargetFramework property, and getTfmMajorVersion returns
        // null for it, which selects the pre-8 branch below.
        if (targetFramework != null) {
            result.add(CustomTargetExtraProperty("TargetFramework", targetFramework))
        }

        val settingsProvider: IPublishRuntimeCoreSettingsProvider =
            getSettingProvider(project, projectModel, targetFramework)

        // An always self-contained provider forces self-contained even when the stored setting
        // says framework-dependent.
        val selfContained: Boolean =
            configuration.settings.selfContained || settingsProvider.isAlwaysSelfContained

        val runtime: String? = configuration.settings.runtime
        if (runtime != null && runtime != portableRuntimeString) {
            result.add(CustomTargetExtraProperty("RuntimeIdentifier", runtime))
        }

        // From major version 8, SelfContained is always sent, as "true" or "false". Below 8, or
        // when the version is unknown, it is sent only as "False": self-contained net6.0 sends no
        // SelfContained property and sends _IsPortable as "false".
        val tfmMajorVersion = getTfmMajorVersion(targetFramework)
        if (tfmMajorVersion != null && tfmMajorVersion >= 8) {
            result.add(CustomTargetExtraProperty("SelfContained", selfContained.toString()))
        } else {
            if (!selfContained) {
                // Below .NET 8 the property is only passed when it is false
                result.add(CustomTargetExtraProperty("SelfContained", "False"))
            }
        }
        result.add(CustomTargetExtraProperty("_IsPortable", (!selfContained).toString()))

        result.add(CustomTargetExtraProperty("PublishSingleFile", produceSingleFile.toString()))
        result.add(CustomTargetExtraProperty("PublishReadyToRun", readyToRun.toString()))
        result.add(CustomTargetExtraProperty("PublishTrimmed", trimUnusedAssemblies.toString()))
        result.add(CustomTargetExtraProperty(
                "IncludeNativeLibrariesForSelfExtract",
                includeNativeLibsForSelfExtract.toString()
            ))
        result.add(CustomTargetExtraProperty(
                "IncludeAllContentForSelfExtract",
                includeAllContentForSelfExtract.toString()
            ))

        // Null configuration or platform is still sent, as an empty property value.
        val configurationName: String = configuration.settings.configuration ?: ""
        result.add(CustomTargetExtraProperty("Configuration", configurationName))

        val platform: String = configuration.settings.platform ?: ""
        result.add(CustomTargetExtraProperty("Platform", platform))

        result += settingsProvider.getExtraProperties(configuration.settings)

        return result
    }

    /**
     * Looks up the model by the settings' uuid in the solution's publishable projects map; a
     * project that is not there gives null, which later means no outputs and a default provider
     * lookup.
     */
    private fun <T> PublishRunConfiguration<T>.getPublishableProjectModel(): PublishableProjectModel? 
            where T : PublishRunConfigurationSettingsBase, T : CoreRuntimeSettings  {
        val projectUid = settings.uuid
        val publishableProject = project.solution.publishableProjectsModel.publishableProjects[projectUid]
        return publishableProject
    }

    /**
     * Returns null for a null framework, and also, with a warning, when NetTfmInfoUtil cannot read
     * the string; otherwise returns the major version it reports.
     */
    @VisibleForTesting
    fun getTfmMajorVersion(tfm: String?): Int? {
        if (tfm == null) return null
        val netTfmInfo = NetTfmInfoUtil.tryReadTfm(tfm)

        if (netTfmInfo == null) {
            logger.warn("Unable to match tfm for tfm string '$tfm'")
            return null
        }

        return netTfmInfo.majorVersion
    }

    /**
     * Shows each item as "configuration|platform", both as text and as tooltip; the cast assumes
     * the list holds only ConfigurationAndPlatform values, and a non-JLabel component is returned
     * as the default renderer made it.
     */
    private class ConfigurationAndPlatformRenderer: DefaultListCellRenderer() {
        override fun getListCellRendererComponent(
            list: JList<out Any>?,
            value: Any?,
            index: Int,
            isSelected: Boolean,
            cellHasFocus: Boolean
        ): Component {
            val component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus)
            if (value != null && component is JLabel) {
                value as ConfigurationAndPlatform
                component.toolTipText = "${value.configuration}|${value.platform}"
                component.text = "${value.configuration}|${value.platform}"
            }
            return component
        }
    }

    // Moves settings between the publish configuration and the core controls
    private class ControlsConfigurationListener<T>(
        private val controls: PublishCoreControls,
        private val mainPanel: JPanel
    ) : PublishRunConfigurationTypeBase.ConfigurationListener<T>
            where T : PublishRunConfigurationSettingsBase, T : CoreRuntimeSettings {

        /**
         * Setting the framework first fires the item listener, which may rebuild the runtime list
         * and select its first entry; setting the deployment mode next adds or removes Portable.
         * The stored runtime is applied only after both, so neither overwrites it. On the
         * non-editable framework combo, a value missing from its list leaves the selection
         * unchanged.
         */
        override fun resetEditorFrom(configuration: PublishRunConfiguration<T>) {
            val settings = configuration.settings
            controls.tfwCombo.selectedItem = settings.targetFramework ?: defaultTargetFramework
            controls.deployModeCombo.selectedItem =
                if (settings.selfContained) selfContainedDeployString else fwDependentDeployString
            controls.runtimeCombo.selectedItem = settings.runtime
            controls.readyToRunCheckbox.isSelected = settings.readyToRun
            controls.produceSingleFileCheckbox.isSelected = settings.produceSingleFile
            controls.trimUnusedAssembliesCheckbox.isSelected = settings.trimUnusedAssemblies
            controls.includeNativeLibsCheckBox.isSelected = settings.includeNativeLibsForSelfExtract
            controls.includeAllContentForSelfExtractCheckBox.isSelected = settings.includeAllContentForSelfExtract

            // Matches on both configuration and platform; with no match the combo keeps its
            // current selection, and no new item is added.
            val configurationBox = controls.configurationAndPlatform
            (0 until configurationBox.itemCount).map { configurationBox.getItemAt(it) }
                .firstOrNull { it.configuration == settings.configuration && it.platform == settings.platform }
                ?.let { configurationBox.selectedItem = it }

            // Rebuilds the provider rows for the stored framework before the option states are
            // applied, since the provider can change with the framework.
            updateCustomSettingsUi(
                getSettingProvider(
                    configuration.project,
                    configuration.getPublishableProjectModel(),
                    settings.targetFramework
                ),
                mainPanel
            )
            // Runs after the checkboxes take the stored values, so hidden or disabled-by-runtime
            // options are then forced into their derived state.
            updatePublishOptionControlsView(controls, configuration)
        }

        /**
         * Copies the controls back into the settings, then reapplies option states from those new
         * values, so dependent options appear or disappear to match what was just stored. For
         * example, turning single file off hides native libs and clears that check, so a later
         * apply stores false for it.
         */
        override fun applyEditorTo(configuration: PublishRunConfiguration<T>) {
            val settings = configuration.settings
            settings.targetFramework = controls.tfwCombo.selectedItem as? String
            settings.selfContained = controls.deployModeCombo.selectedItem == selfContainedDeployString
            settings.runtime = controls.runtimeCombo.selectedItem as? String
            settings.readyToRun = controls.readyToRunCheckbox.isSelected
            settings.produceSingleFile = controls.produceSingleFileCheckbox.isSelected
            settings.trimUnusedAssemblies = controls.trimUnusedAssembliesCheckbox.isSelected
            settings.includeNativeLibsForSelfExtract = controls.includeNativeLibsCheckBox.isSelected
            settings.includeAllContentForSelfExtract = controls.includeAllContentForSelfExtractCheckBox.isSelected

            // With nothing selected in the configuration combo, both configuration and platform
            // are stored as null, and getExtraParameters then sends empty values.
            val selected = controls.configurationAndPlatform.selectedItem as? ConfigurationAndPlatform
            settings.configuration = selected?.configuration
            settings.platform = selected?.platform

            updatePublishOptionControlsView(controls, configuration)
        }
    }

}
