/*
 * Records usage statistics for the new solution and new project wizard as events in one event log
 * group, tying each event to one structured IDE activity per dialog session. Opening either dialog
 * starts that activity and stores it in a shared mutable field. Every later event method goes
 * through a helper that reads the field, drops the event with an error log if it is null, and logs
 * any exception instead of rethrowing it. Closing by cancel, create or failure logs the reason,
 * finishes the activity and clears the field, so calls must run as open, then events, then one
 * close. The template-created event turns a free-form language string and nullable flags into
 * fixed enum values before logging.
 */
package com.jetbrains.rider.projectView.projectTemplates

import com.intellij.internal.statistic.StructuredIdeActivity
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.getOrLogException
import java.util.Locale

object ProjectTemplatesCollector : CounterUsagesCollector() {

    private val GROUP = EventLogGroup("rider.projectTemplates.dialog", 4)
    override fun getGroup(): EventLogGroup = GROUP

    enum class DialogType {
        NewSolution, NewProject
    }

    enum class DialogCloseReason {
        Canceled, Created, Failed
    }

    enum class InstallationDisabledReason {
        WrongCliPath, WrongRollForward
    }

    enum class ChangedNameType {
        Solution, Project
    }

    enum class WorkloadType {
        MAUI, Aspire
    }

    /**
     * Activity type whose started instance links all events of one dialog session through
     * IDE_ACTIVITY_ID_FIELD, which each event below takes as its first field.
     */
    private val WIZARD_ACTIVITY = GROUP.registerIdeActivity("wizardActivity")

    private val IDE_ACTIVITY_ID_FIELD = EventFields.IdeActivityIdField

    private val DIALOG_TYPE_ARG = EventFields.Enum<DialogType>("dialogType")

    private val DIALOG_CLOSE_TYPE_ARG = EventFields.Enum<DialogCloseReason>("closingReason")

    private val INSTALLATION_DISABLED_REASON_ARG = EventFields.Enum<InstallationDisabledReason>("reason")

    private val CHANGED_NAME_TYPE_ARG = EventFields.Enum<ChangedNameType>("type")

    private val WORKLOAD_TYPE_ARG = EventFields.Enum<WorkloadType>("workloadType")

    /**
     * Only this event and the template-created event carry the dialog type. Every other event
     * identifies its session by the activity id alone.
     */
    private val DIALOG_OPENED = GROUP.registerEvent(
        "dialog.opened", IDE_ACTIVITY_ID_FIELD, EventFields.ActionPlace, DIALOG_TYPE_ARG)
    private val DIALOG_CLOSED = GROUP.registerEvent(
        "dialog.closed", IDE_ACTIVITY_ID_FIELD, DIALOG_CLOSE_TYPE_ARG)
    private val INSTALL_SDK_DISABLED = GROUP.registerEvent(
        "install.sdk.disabled", IDE_ACTIVITY_ID_FIELD, INSTALLATION_DISABLED_REASON_ARG)
    private val ADVANCED_SETTINGS_EXPANDED = GROUP.registerEvent(
        "advanced.settings.expanded", IDE_ACTIVITY_ID_FIELD)
    private val CHANGED_NAME = GROUP.registerEvent(
        "name.changed", IDE_ACTIVITY_ID_FIELD, CHANGED_NAME_TYPE_ARG)
    private val WORKLOAD_INSTALL = GROUP.registerEvent(
        "workload.installed", IDE_ACTIVITY_ID_FIELD, WORKLOAD_TYPE_ARG)
    private val INSTALL_FULL_FRAMEWORK_CLICKED = GROUP.registerEvent(
        "install.full.framework.clicked", IDE_ACTIVITY_ID_FIELD)
    private val OPENED_LINK_FROM_INVALID_OPTION = GROUP.registerEvent(
        "invalid.option.link.opened", IDE_ACTIVITY_ID_FIELD)
    private val MANAGE_CUSTOM_TEMPLATES = GROUP.registerEvent(
        "custom.templates.manage.opened", IDE_ACTIVITY_ID_FIELD)
    private val INSTALL_CUSTOM_TEMPLATE = GROUP.registerEvent(
        "custom.templates.installed", IDE_ACTIVITY_ID_FIELD)
    private val DELETE_CUSTOM_TEMPLATE = GROUP.registerEvent(
        "custom.templates.deleted", IDE_ACTIVITY_ID_FIELD)
    private val SEARCH_USED = GROUP.registerEvent(
        "search.used", IDE_ACTIVITY_ID_FIELD)
    private val START_CREATING_BEFORE_TEMPLATES_UPDATED = GROUP.registerEvent(
        "start.creating.before.templates.updated", IDE_ACTIVITY_ID_FIELD)
    private val UPDATING_TEMPLATES_FAILED = GROUP.registerEvent(
        "updating.templates.failed", IDE_ACTIVITY_ID_FIELD)

    enum class ProjectType {
        Aspire, Console, CPlusPlus, CustomOrPlugin, Desktop, EmptySolution, Library, MAUI, Roslyn, Service, UnitTest, Web
    }

    enum class Language {
        CSharp, CPlusPlus, FSharp, VisualBasic, Other
    }

    private val PROJECT_TYPE_ARG = EventFields.Enum<ProjectType>("projectType")

    private val LANGUAGE_ARG = EventFields.Enum<Language>("language")

    private val SDK_VERSION_ARG = EventFields.Version

    /**
     * A three-valued flag, so an option the caller passes as null is logged as Undefined instead
     * of being folded into False.
     */
    enum class OptionalBoolean {
        True, False, Undefined
    }

    private val DOCKER_ARG = EventFields.Enum<OptionalBoolean>("docker")

    private val DOCKER_COMPOSE_ARG = EventFields.Enum<OptionalBoolean>("dockerCompose")

    private val GIT_ARG = EventFields.Enum<OptionalBoolean>("git")

    private val SAME_DIRECTORY_ARG = EventFields.Enum<OptionalBoolean>("sameDirectory")

    private val ADVANCED_SETTINGS_CHANGED_ARG = EventFields.Enum<OptionalBoolean>("advancedChanged")

    /**
     * Registered as a vararg event, so it is logged with field-value pairs built by with(), as
     * createTemplate does, rather than with positional arguments.
     */
    private val CREATE_TEMPLATE = GROUP.registerVarargEvent(
        "template.created",
        IDE_ACTIVITY_ID_FIELD,
        DIALOG_TYPE_ARG,
        PROJECT_TYPE_ARG,
        LANGUAGE_ARG,
        SDK_VERSION_ARG,
        DOCKER_ARG,
        DOCKER_COMPOSE_ARG,
        GIT_ARG,
        SAME_DIRECTORY_ARG,
        ADVANCED_SETTINGS_CHANGED_ARG)

    /**
     * Holds the single tracked wizard session. It is non-null only between an open call and a
     * close call, and only one session is tracked at a time.
     */
    private var activity : StructuredIdeActivity? = null

    // Runs the block with the current wizard activity; failures are logged instead of thrown
    private fun runWithActivity(block: (StructuredIdeActivity) -> Unit) {
        // The local copy lets the compiler smart-cast the mutable field, and the block receives
        // the same instance even if the field changes meanwhile.
        val activity = activity
        if (activity == null) {
            Logger.getInstance(ProjectTemplatesCollector::class.java).error("Expected activity to be not null")
            return
        }

        // runCatching wraps any exception from the block in a Result, and getOrLogException logs
        // it, so a failed log call never reaches the UI caller.
        runCatching { block(activity) }.getOrLogException(Logger.getInstance(ProjectTemplatesCollector::class.java))
    }

    fun newSolutionDialogOpened(place : String?) {
        // A non-null value means the previous dialog never reported a close. It is only warned
        // about and then overwritten without being finished.
        if (activity != null) {
            Logger.getInstance(ProjectTemplatesCollector::class.java).warn("Expected activity to be null")
        }
        activity = WIZARD_ACTIVITY.started(null)
        // The !! cannot fail, because the field was assigned on the previous line. The place may
        // be null.
        DIALOG_OPENED.log(activity!!, place, DialogType.NewSolution)
    }

    fun newProjectDialogOpened(place: String?) {
        if (activity != null) {
            Logger.getInstance(ProjectTemplatesCollector::class.java).warn("Expected activity to be null")
        }
        activity = WIZARD_ACTIVITY.started(null)
        DIALOG_OPENED.log(activity!!, place, DialogType.NewProject)
    }

    /**
     * Logs the close and finishes the activity. After this, event methods log an error and send
     * nothing until a dialog is opened again.
     */
    fun onCanceled(){
        runWithActivity {
            DIALOG_CLOSED.log(it,  DialogCloseReason.Canceled)
            it.finished()
        }
        // Cleared outside runWithActivity, so the field resets even if logging threw or the
        // activity was already missing.
        activity = null
    }

    /**
     * For example, dialogClosed(true) logs Created and dialogClosed(false) logs Failed. Either way
     * the activity is finished and the field is cleared.
     */
    fun dialogClosed(expandSuccessful: Boolean){
        runWithActivity {
            DIALOG_CLOSED.log(it,  if (expandSuccessful) DialogCloseReason.Created else DialogCloseReason.Failed)
            it.finished()
        }
        activity = null
    }

    /**
     * Non-closing events like this one leave the activity in place, so any number of them may be
     * logged within one session.
     */
    fun installationDisabledCliReason(){
        runWithActivity {
            INSTALL_SDK_DISABLED.log(it, InstallationDisabledReason.WrongCliPath)
        }
    }

    fun installationDisabledRollForwardReason(){
        runWithActivity {
            INSTALL_SDK_DISABLED.log(it,  InstallationDisabledReason.WrongRollForward)
        }
    }

    fun advancedSettingsExpanded(){
        runWithActivity {
            ADVANCED_SETTINGS_EXPANDED.log(it)
        }
    }

    fun changeSolutionName(){
        runWithActivity {
            CHANGED_NAME.log(it, ChangedNameType.Solution)
        }
    }

    fun changeProjectName(){
        runWithActivity {
            CHANGED_NAME.log(it, ChangedNameType.Project)
        }
    }

    fun installMaui(){
        runWithActivity {
            WORKLOAD_INSTALL.log(it, WorkloadType.MAUI)
        }
    }

    fun installAspire(){
        runWithActivity {
            WORKLOAD_INSTALL.log(it, WorkloadType.Aspire)
        }
    }

    fun installFullTargetFrameworkClicked(){
        runWithActivity {
            INSTALL_FULL_FRAMEWORK_CLICKED.log(it)
        }
    }

    fun openedLinkFromInvalidOption(){
        runWithActivity {
            OPENED_LINK_FROM_INVALID_OPTION.log(it)
        }
    }

    fun manageCustomTemplates(){
        runWithActivity {
            MANAGE_CUSTOM_TEMPLATES.log(it)
        }
    }

    fun installCustomTemplate(){
        runWithActivity {
            INSTALL_CUSTOM_TEMPLATE.log(it)
        }
    }

    fun deleteCustomTemplate(){
        runWithActivity {
            DELETE_CUSTOM_TEMPLATE.log(it)
        }
    }

    fun searchUsed(){
        runWithActivity {
            SEARCH_USED.log(it)
        }
    }

    fun startCreatingBeforeTemplatesUpdated(){
        runWithActivity {
            START_CREATING_BEFORE_TEMPLATES_UPDATED.log(it)
        }
    }

    fun updatingTemplatesFailed(){
        runWithActivity {
            UPDATING_TEMPLATES_FAILED.log(it)
        }
    }

    /**
     * Does not finish the activity, so a close call must still follow for the session to end. For
     * example, createSolution=false, docker=true, git=null logs NewProject, docker True and git
     * Undefined.
     */
    fun createTemplate(createSolution: Boolean, projectType: ProjectType, language: String?, sdkVersion: String?,
                       docker: Boolean?, dockerCompose: Boolean?, git: Boolean?, sameDirectory: Boolean?, advancedChanged: Boolean?) {
        runWithActivity {
            CREATE_TEMPLATE.log(IDE_ACTIVITY_ID_FIELD.with(it),
                    DIALOG_TYPE_ARG.with(if (createSolution) DialogType.NewSolution else DialogType.NewProject),
                    PROJECT_TYPE_ARG.with(projectType),
                    LANGUAGE_ARG.with(toLanguage(language)),
                    SDK_VERSION_ARG.with(sdkVersion),
                    DOCKER_ARG.with(toOptionalBoolean(docker)),
                    DOCKER_COMPOSE_ARG.with(toOptionalBoolean(dockerCompose)),
                    GIT_ARG.with(toOptionalBoolean(git)),
                    SAME_DIRECTORY_ARG.with(toOptionalBoolean(sameDirectory)),
                    ADVANCED_SETTINGS_CHANGED_ARG.with(toOptionalBoolean(advancedChanged))
            )
        }
    }

    /**
     * The value is uppercased before matching, so "c#" becomes "C#" and maps to CSharp, and
     * "fsharp" maps to FSharp. A null input matches no branch, so it falls to Other, as does any
     * unlisted name such as "Python".
     */
    private fun toLanguage(language : String?): Language =
        when (language?.uppercase(Locale.getDefault())) {
            "C#", "CSHARP" -> Language.CSharp
            "F#", "FSHARP" -> Language.FSharp
            "VB", "VISUALBASIC" -> Language.VisualBasic
            "C++", "CPLUSPLUS" -> Language.CPlusPlus
            else -> Language.Other
        }


    /**
     * The when is exhaustive over Boolean?, because it covers true, false and null, so no else
     * branch is needed.
     */
    private fun toOptionalBoolean(b : Boolean?): OptionalBoolean =
        when(b){
            true -> OptionalBoolean.True
            false -> OptionalBoolean.False
            null -> OptionalBoolean.Undefined
        }
}
