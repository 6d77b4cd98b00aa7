/*
 * Records which kind of file a user created, as a usage-statistics counter event, either from a
 * backend file template or from a new-file action id. Both public entry points run their work
 * inside safeRun, so any Throwable raised while logging is caught and written as warnings instead
 * of reaching the caller. Each report logs fileCreated in the "rider.newFile.type" group with one
 * templateId string, then writes an info line.
 */
package com.jetbrains.rider.projectView.actions.newFile

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.StringEventField
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rider.model.RdFileTemplate

object RiderNewFileTypeCollector : CounterUsagesCollector() {
    private val logger: Logger = Logger.getInstance(RiderNewFileTypeCollector::class.java)
    private val GROUP = EventLogGroup("rider.newFile.type", 1)

    /**
     * templateId accepts the union of newActionsAllowed and backendTypes as its allowed values.
     */
    private val allowedValues = (newActionsAllowed + backendTypes).toList()
    private val templateIdField: StringEventField = EventFields.String("templateId", allowedValues)

    private val fileCreatedEvent: EventId1<String?> = GROUP.registerEvent("fileCreated", templateIdField)

    fun reportBackendTemplate(template: RdFileTemplate) {
        safeRun("reportBackendTemplate") {
            logTemplateCreated(template)
        }
    }

    fun reportFromAction(actionId: String) {
        safeRun("reportFromAction") {
            logActionCreated(actionId)
        }
    }

    /**
     * Internal so the action listener can reuse the same guard; it logs the name and the exception
     * as two separate warnings and then returns normally.
     */
    internal fun safeRun(name: String, action: () -> Unit) {
        try {
            action()
        } catch (e: Throwable) {
            logger.warn("Failed to perform $name")
            logger.warn(e)
        }
    }

    override fun getGroup() = GROUP

    private fun logTemplateCreated(template: RdFileTemplate) {
        fileCreatedEvent.log(template.defaultFileName)
        logger.info("Saved ${template.defaultFileName}")
    }

    private fun logActionCreated(actionId: String) {
        // Example: "NewClassAction" is reported as "NewClass"; an id without that suffix is
        // reported unchanged.
        val name = actionId.removeSuffix("Action")
        fileCreatedEvent.log(name)
        logger.info("Saved action $name")
    }
}
