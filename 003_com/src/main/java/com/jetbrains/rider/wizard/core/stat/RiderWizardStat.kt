/*
 * Records usage statistics for the first-run wizard into one event log group, and ties almost
 * every event to a single structured IDE activity. onShown starts that activity and stores it in
 * the shared `activity` field. Each later reporting method reads the field, logs an error and
 * returns if it is null, and otherwise logs its event inside runCatching, so a failure while
 * logging is only written to the log. onFinished logs the final selections, finishes the activity
 * and clears the field. So onShown must run before the other calls, and onFinished must run last;
 * onInitialStepsLoaded is the one event that does not depend on the activity.
 */
package com.jetbrains.rider.wizard.core.stat

import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.internal.statistic.IdeActivityDefinition
import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EnumEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.EventId3
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.NullableEnumEventField
import com.intellij.internal.statistic.eventLog.events.PrimitiveEventField
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import com.jetbrains.rider.environmentSetup.EnvironmentComponent
import com.jetbrains.rider.wizard.steps.base.RiderWizardStepController
import com.jetbrains.rider.wizard.steps.base.RiderWizardStepModel
import com.jetbrains.rider.wizard.steps.keymap.model.RiderWizardKeymap
import com.jetbrains.rider.wizard.steps.themes.model.RiderWizardSchemeModel
import com.jetbrains.rider.wizard.steps.themes.model.RiderWizardThemeKind

/**
 * Singleton object, so `activity` and every registered event are shared by all callers in the
 * process.
 */
object RiderWizardStat {
    /**
     * Every event below is registered on this group, and the second argument is the group version
     * passed to EventLogGroup.
     */
    internal val GROUP: EventLogGroup = EventLogGroup("rider.wizard", 6)

    private val WIZARD_VARIANT: EnumEventField<RiderWizardVariant> =
        EventFields.Enum<RiderWizardVariant>("variant")
    /**
     * The activity's start event carries the variant field, and onShown supplies its value through
     * variantEvents.
     */
    private val WIZARD_ACTIVITY: IdeActivityDefinition =
        GROUP.registerIdeActivity("wizardActivity", arrayOf(WIZARD_VARIANT))

    /**
     * Outcome values shared by the environment-component and featured-plugin installation events;
     * each reporting method hard-codes one of them.
     */
    private enum class InstallationOutcome {
        Success, Failure, Cancel
    }

    /**
     * Allowed values for both the single step field and the step-list field, so step names from
     * RiderWizardStatValues are logged against this list.
     */
    private val STEP_VALUES: List<String> = listOf(
        "TransferSettings",
        "Theme",
        "Keymap",
        "Environment",
        "FeaturedPlugins"
    )
    /**
     * Allowed values for the component field, and the two lists below do the same for the keymap
     * and scheme fields.
     */
    private val ENV_STEP_COMPONENT_VALUES: List<String> = listOf(".NET", "Mono", "Xamarin Android", "Xamarin iOS & Mac")
    private val KEYMAP_VALUES: List<String> = listOf("VS Code", "Visual Studio", "Visual Assist", "JetBrains IDE")
    private val SCHEMES_VALUES: List<String> = listOf("Rider", "Visual Studio", "IDEA", "Visual Assist")

    /**
     * Activity id field, passed first to every activity-bound event so they can be grouped under
     * one wizard run.
     */
    private val IDE_ACTIVITY_ID_FIELD: PrimitiveEventField<StructuredIdeActivity> = EventFields.IdeActivityIdField
    private val STEPS_FIELD = EventFields.StringList("steps", STEP_VALUES)
    /**
     * Single-step field; CANCELLED_EVENT declares it as String?, so a cancel with no current step
     * is logged with a null step.
     */
    private val STEP_FIELD = EventFields.String("step", STEP_VALUES)
    private val SHOWN_EVENT: EventId1<StructuredIdeActivity> = GROUP.registerEvent(
        "shown",
        IDE_ACTIVITY_ID_FIELD
    )
    private val CANCELLED_EVENT: EventId2<StructuredIdeActivity, String?> = GROUP.registerEvent(
        "cancelled",
        IDE_ACTIVITY_ID_FIELD,
        STEP_FIELD
    )

    /**
     * Non-null between onShown and onFinished. Every reporting method copies it once into a local
     * `act`, so the null check and the logging call use the same value even if the field changes
     * meanwhile.
     */
    var activity: StructuredIdeActivity? = null

    // Runs the block with the current activity; reports a missing activity and logs exceptions thrown by the block
    inline fun doWithActivityOrWarn(block: (StructuredIdeActivity) -> Unit) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        // Running with the logger as receiver lets getOrLogException(this) write a thrown
        // exception to this logger and swallow it, so the caller continues.
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                block(act)
            }.getOrLogException(this)
        }
    }

    /**
     * If an activity is still present, this only warns and then overwrites the field with a fresh
     * activity.
     */
    fun onShown(variant: RiderWizardVariant) {
        if (activity != null) {
            Logger.getInstance(RiderWizardStat::class.java).warn("Expected activity to be null")
        }
        // The activity is started without a project, and the lambda supplies the start event's
        // extra data.
        activity = WIZARD_ACTIVITY.started(null) {
            variantEvents(variant)
        }
        // Logged right after the assignment so the shown event carries the id of the activity just
        // started.
        SHOWN_EVENT.log(activity!!)
    }

    /**
     * Accepts a null step, for example a cancel before any step is active; then null is passed for
     * the step field.
     */
    fun onCancelled(step: RiderWizardStepController?) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                CANCELLED_EVENT.log(act, step?.let { RiderWizardStatValues.getStepName(it) })
            }.getOrLogException(this)
        }
    }

    private val INITIAL_STEPS_LOADED_EVENT: EventId1<List<String>> = GROUP.registerEvent(
        "initialStepsLoaded",
        STEPS_FIELD
    )

    /**
     * Logs without an activity id and without the null check, so it can be called even before
     * onShown.
     */
    fun onInitialStepsLoaded(steps: List<RiderWizardStepController>) {
        INITIAL_STEPS_LOADED_EVENT.log(RiderWizardStatValues.getStepNames(steps))
    }

    private val STEP_SHOWN_EVENT: EventId3<StructuredIdeActivity, String, Boolean> = GROUP.registerEvent(
        "stepShown",
        IDE_ACTIVITY_ID_FIELD,
        STEP_FIELD,
        EventFields.Boolean("isFrontDirection")
    )

    @PublishedApi
    internal fun getSTEP_SHOWN_EVENT() = STEP_SHOWN_EVENT

    /**
     * Names the step from the controller instance through RiderWizardStatValues.getStepName.
     */
    fun onStepShown(step: RiderWizardStepController, isFrontDirection: Boolean) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                STEP_SHOWN_EVENT.log(act, RiderWizardStatValues.getStepName(step), isFrontDirection)
            }.getOrLogException(this)
        }
    }

    /**
     * Reified overload that needs no controller instance and derives the step name from the
     * controller class's simple name.
     */
    inline fun <reified TController : RiderWizardStepController> onStepShown(isFrontDirection: Boolean) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                val className = TController::class.java.simpleName
                // Runs the shared step regex over the simple class name to pick the part that is
                // logged.
                val result = RiderWizardStatValues.stepRegex.find(className)
                // Takes the value of the last regex group. If there is no match, or the last group
                // did not take part in the match, the value is null and the full simple name is
                // logged instead.
                val preparedClassName = result?.groups?.lastOrNull()?.value ?: className
                getSTEP_SHOWN_EVENT().log(act, preparedClassName, isFrontDirection)
            }.getOrLogException(this)
        }
    }

    private val INSTALLATION_OUTCOME_FIELD: EnumEventField<InstallationOutcome> =
        EventFields.Enum("outcome", InstallationOutcome::class.java)
    private val ENV_STEP_COMPONENT_FIELD = EventFields.String("component", ENV_STEP_COMPONENT_VALUES)
    /**
     * One event covers every environment install outcome. The three envStepOn* methods differ only
     * in the InstallationOutcome they pass.
     */
    private val ENV_STEP_OUTCOME: EventId3<StructuredIdeActivity, String, InstallationOutcome> = GROUP.registerEvent(
        "envInstallationAttempted",
        IDE_ACTIVITY_ID_FIELD,
        ENV_STEP_COMPONENT_FIELD,
        INSTALLATION_OUTCOME_FIELD
    )

    /**
     * Reports Success for the component, named through RiderWizardStatValues.getEnvAnalyzerName.
     */
    fun envStepOnInstall(component: EnvironmentComponent) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                ENV_STEP_OUTCOME.log(
                    act,
                    RiderWizardStatValues.getEnvAnalyzerName(component),
                    InstallationOutcome.Success
                )
            }.getOrLogException(this)
        }
    }

    fun envStepOnFail(component: EnvironmentComponent) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                ENV_STEP_OUTCOME.log(
                    act,
                    RiderWizardStatValues.getEnvAnalyzerName(component),
                    InstallationOutcome.Failure
                )
            }.getOrLogException(this)
        }
    }

    fun envStepOnCancel(component: EnvironmentComponent) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                ENV_STEP_OUTCOME.log(
                    act,
                    RiderWizardStatValues.getEnvAnalyzerName(component),
                    InstallationOutcome.Cancel
                )
            }.getOrLogException(this)
        }
    }

    /**
     * Reuses the component field from the install event, without an outcome.
     */
    private val ENV_STEP_ON_LINK_CLICK: EventId2<StructuredIdeActivity, String> = GROUP.registerEvent(
        "envLinkClicked",
        IDE_ACTIVITY_ID_FIELD,
        ENV_STEP_COMPONENT_FIELD,
    )

    fun envStepOnLinkClick(component: EnvironmentComponent) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                ENV_STEP_ON_LINK_CLICK.log(
                    act,
                    RiderWizardStatValues.getEnvAnalyzerName(component)
                )
            }.getOrLogException(this)
        }
    }

    /**
     * Plugin field filled from an IdeaPluginDescriptor, shared by the featured-plugin outcome and
     * link-click events.
     */
    private val FEATURED_PL_STEP_PLUGIN_FIELD: PrimitiveEventField<IdeaPluginDescriptor> =
        EventFields.PluginInfoByDescriptor
    /**
     * Same pattern as the environment outcome event; the three featuredPluginsStepOn* methods pass
     * Success, Failure or Cancel respectively.
     */
    private val FEATURE_PL_STEP_OUTCOME: EventId3<StructuredIdeActivity, IdeaPluginDescriptor, InstallationOutcome> =
        GROUP.registerEvent(
            "featuredPluginInstallationAttempted",
            IDE_ACTIVITY_ID_FIELD,
            FEATURED_PL_STEP_PLUGIN_FIELD,
            INSTALLATION_OUTCOME_FIELD
        )

    fun featuredPluginsStepOnInstall(plugin: IdeaPluginDescriptor) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                FEATURE_PL_STEP_OUTCOME.log(act, plugin, InstallationOutcome.Success)
            }.getOrLogException(this)
        }
    }

    fun featuredPluginsStepOnFail(plugin: IdeaPluginDescriptor) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                FEATURE_PL_STEP_OUTCOME.log(act, plugin, InstallationOutcome.Failure)
            }.getOrLogException(this)
        }
    }

    fun featuredPluginsStepOnCancel(plugin: IdeaPluginDescriptor) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                FEATURE_PL_STEP_OUTCOME.log(act, plugin, InstallationOutcome.Cancel)
            }.getOrLogException(this)
        }
    }

    /**
     * Link-click event for a featured plugin; it logs only the activity id and the plugin.
     */
    private val FEATURED_PL_STEP_ON_LINK_CLICK: EventId2<StructuredIdeActivity,
            IdeaPluginDescriptor> = GROUP.registerEvent(
        "featuredPluginLinkClicked",
        IDE_ACTIVITY_ID_FIELD,
        FEATURED_PL_STEP_PLUGIN_FIELD
    )

    fun featuredPluginsStepOnLinkClick(plugin: IdeaPluginDescriptor) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                FEATURED_PL_STEP_ON_LINK_CLICK.log(act, plugin)
            }.getOrLogException(this)
        }
    }

    /**
     * The keymap field is also reused by the finished event, so both events are checked against
     * KEYMAP_VALUES.
     */
    private val KEYMAP_FIELD = EventFields.String("keymap", KEYMAP_VALUES)
    private val KEYMAP_STEP_ON_SELECTED: EventId2<StructuredIdeActivity, String> = GROUP.registerEvent(
        "keymapSelected",
        IDE_ACTIVITY_ID_FIELD,
        KEYMAP_FIELD
    )

    /**
     * The logged keymap value comes from RiderWizardStatValues.getKeymapName, not from the keymap
     * object itself.
     */
    fun keymapStepOnSelected(keymap: RiderWizardKeymap) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                KEYMAP_STEP_ON_SELECTED.log(act, RiderWizardStatValues.getKeymapName(keymap))
            }.getOrLogException(this)
        }
    }

    /**
     * Records only whether the dark or the light option was clicked, not which theme it was.
     */
    private val THEME_STEP_ON_SELECTED_EVENT: EventId2<StructuredIdeActivity, Boolean> = GROUP.registerEvent(
        "themeColorClicked",
        IDE_ACTIVITY_ID_FIELD,
        EventFields.Boolean("isDark")
    )

    fun themeStepOnSelected(isDark: Boolean) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                THEME_STEP_ON_SELECTED_EVENT.log(act, isDark)
            }.getOrLogException(this)
        }
    }

    /**
     * The scheme field is also reused by the finished event.
     */
    private val SCHEME_FIELD = EventFields.String("scheme", SCHEMES_VALUES)
    private val THEME_STEP_ON_SCHEME_SELECTED_EVENT: EventId2<StructuredIdeActivity, String> = GROUP.registerEvent(
        "themeSchemeClicked",
        IDE_ACTIVITY_ID_FIELD,
        SCHEME_FIELD
    )

    fun themeStepOnSchemeSelected(scheme: RiderWizardSchemeModel) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                THEME_STEP_ON_SCHEME_SELECTED_EVENT.log(act, RiderWizardStatValues.getSchemeName(scheme))
            }.getOrLogException(this)
        }
    }

    // Finished
    private val SELECTED_THEME_COLOR_FIELD: NullableEnumEventField<RiderWizardThemeKind> =
        EventFields.NullableEnum<RiderWizardThemeKind>("selectedThemeColor")
    /**
     * A vararg event, so the values are passed as field-value pairs built with `with`. The theme
     * color field is nullable, so a run without a theme choice can still be logged.
     */
    private val FINISHED_SUCCESSFULLY_EVENT = GROUP.registerVarargEvent(
        "finishedSuccessfully",
        IDE_ACTIVITY_ID_FIELD,
        SELECTED_THEME_COLOR_FIELD,
        SCHEME_FIELD,
        KEYMAP_FIELD
    )

    /**
     * Builds the theme color, scheme and keymap values from the step models through themeColors,
     * schemes and keymaps. It then logs them together with the activity id in one event.
     */
    fun onFinished(steps: List<RiderWizardStepModel>) {
        val act = activity
        if (act == null) {
            Logger.getInstance(RiderWizardStat::class.java).error("Expected activity to be not null")
            return
        }
        Logger.getInstance(RiderWizardStat::class.java).run {
            runCatching {
                FINISHED_SUCCESSFULLY_EVENT.log(
                    IDE_ACTIVITY_ID_FIELD with act,
                    SELECTED_THEME_COLOR_FIELD with themeColors(steps),
                    SCHEME_FIELD with schemes(steps),
                    KEYMAP_FIELD with keymaps(steps)
                )
                // Finish what is started
                act.finished()
            }.getOrLogException(this)
        }
        // Cleared outside runCatching, so even after a failed log or finish, the next onShown
        // starts without the "Expected activity to be null" warning.
        activity = null
    }

    /**
     * Builds the start event's data for WIZARD_ACTIVITY; it holds only the variant pair.
     */
    private fun variantEvents(variant: RiderWizardVariant): List<EventPair<*>> =
        listOf(
            WIZARD_VARIANT with variant
        )
}
