/*
 * Provides a base class for launch parameters built from a set of ConfigurableParameter entries.
 * Each entry holds either a user-assigned value or a default that may be a macro. The map of
 * values, the default overrides and the isUserModified flag form the shared state. XML
 * persistence, copy and project setup all act on that state. createRunProfileState first gathers
 * every macro used by the values and defaults, then evaluates them all in one call. It then turns
 * each value into a plain typed result and passes those to the subclass's own
 * createRunProfileState.
 */
package com.jetbrains.rider.cpp.run.configurations.launch

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.JDOMExternalizerUtil
import com.intellij.util.asSafely
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.cpp.run.configurations.evaluateMacros
import com.jetbrains.rider.cpp.run.configurations.parameters.ConfigurableParameter
import com.jetbrains.rider.cpp.run.configurations.parameters.ConfigurableParametersHolder
import com.jetbrains.rider.cpp.run.configurations.parameters.MacroOrValue
import com.jetbrains.rider.cpp.run.configurations.parameters.bindParameter
import com.jetbrains.rider.cpp.run.configurations.parameters.getConfigurableParameters
import com.jetbrains.rider.cpp.run.configurations.parameters.getParameterValue
import com.jetbrains.rider.cpp.run.configurations.parameters.readExternalizedParameters
import com.jetbrains.rider.cpp.run.configurations.parameters.writeExternalizedParameters
import com.jetbrains.rider.cpp.run.configurations.rdjson.TerminalInteractionBehavior
import com.jetbrains.rider.model.ProjectOutput
import com.jetbrains.rider.model.RunnableProject
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.run.configurations.ProjectPropertiesMacroUtils
import org.jdom.Element
import org.jetbrains.annotations.ApiStatus

/**
 * A [CppProjectLaunchParameters] instance that consists of the given [ConfigurableParameter]s.
 */
@ApiStatus.Experimental
abstract class CppProjectConfigurableLaunchParameters<C : CppProjectConfigurableLaunchParameters<C>>(
    parameters: Iterable<ConfigurableParameter<*>>
) : CppProjectLaunchParameters, ConfigurableParametersHolder {

    /**
     * Maps each parameter to its assigned value. The init block binds each parameter passed to the
     * constructor.
     */
    override val configurableParametersMap: MutableMap<ConfigurableParameter<*>, Any?> = mutableMapOf()
    /**
     * Persisted as "1" or "0". While it is true, setupFromProject leaves the values untouched.
     */
    override var isUserModified: Boolean = false
    /**
     * Per-instance default overrides that take precedence over the parameter's own default in
     * getDefaultParameterValue.
     */
    protected val defaultParameterValues: MutableMap<ConfigurableParameter<*>, MacroOrValue<*>> = mutableMapOf()

    init {
        parameters.forEach { this.bindParameter(it) }
    }

    /**
     * asSafely yields null when there is no entry or the entry has the wrong type, so the
     * interface's default is used instead.
     */
    override fun <T> getDefaultParameterValue(parameter: ConfigurableParameter<T>): MacroOrValue<T> =
        defaultParameterValues[parameter].asSafely<MacroOrValue<T>>() ?: super.getDefaultParameterValue(parameter)

    protected fun <T> setParameterDefaultMacro(parameter: ConfigurableParameter<T>, name: String) {
        // The name is wrapped in macro syntax, so the name TargetPath becomes the macro text
        // "$(TargetPath)".
        defaultParameterValues[parameter] = MacroOrValue.macro("$($name)")
    }

    override fun readExternal(element: Element) {
        readExternalizedParameters(element)
        // Any stored value other than "1", including a missing field, reads as false.
        isUserModified = JDOMExternalizerUtil.readField(element, IS_USER_MODIFIED_KEY) == "1"
    }

    override fun writeExternal(element: Element) {
        writeExternalizedParameters(element)
        JDOMExternalizerUtil.writeField(element, IS_USER_MODIFIED_KEY, if (isUserModified) "1" else "0")
    }

    /**
     * A null value stays null. Any other value is copied through the parameter's own copy
     * function.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> copyParameterValueHelper(parameter: ConfigurableParameter<T>, value: Any?): T? =
        value?.let { parameter.copy(it as T) }

    @Suppress("UNCHECKED_CAST")
    override fun copy(): C {
        // The subclass creates a fresh instance, and this method then fills in the state shared by
        // all subclasses. Values are copied one by one, while the default override entries are
        // copied into the new map as they are.
        val parameters = copyParameterless()

        for ((parameter, value) in configurableParametersMap) {
            parameters.configurableParametersMap[parameter] = copyParameterValueHelper(parameter, value)
        }

        parameters.defaultParameterValues.putAll(defaultParameterValues)
        parameters.isUserModified = isUserModified

        return parameters
    }

    protected abstract fun copyParameterless(): C

    /**
     * Prepares the parameter value for evaluation.
     *
     * This function is the part of [createRunProfileState] implementation. In particular, it does the following:
     * - updates [usedMacros] not to miss any macro used;
     * - if the parameter has a value assigned in [configurableParametersMap], then returns that value;
     * - otherwise returns the default [MacroOrValue] of the parameter.
     */
    private fun <T> prepareParameterValue(parameter: ConfigurableParameter<T>, usedMacros: MutableSet<String>): Any? {
        // An assigned value takes priority over any default. Its macros are collected by the
        // parameter itself.
        val value = getParameterValue(parameter)
        if (value != null) {
            parameter.collectUsedMacrosTo(usedMacros, value)
            return value
        }

        val defaultValue = getDefaultParameterValue(parameter)
        val defaultMacro = defaultValue.macro
        if (defaultMacro != null) {
            // A default given as macro text is scanned for macro names, and only the names, which
            // are the keys of the result, are kept.
            usedMacros.addAll(ProjectPropertiesMacroUtils.getAllUsedMacros(defaultMacro).keys)
        } else {
            parameter.collectUsedMacrosTo(usedMacros, defaultValue.value)
        }

        // The default is returned still wrapped in MacroOrValue, which is how
        // evaluateParameterValue tells it apart from an assigned plain value.
        return defaultValue
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> evaluateParameterValue(
        evaluatedMacros: Map<String, String>,
        parameter: ConfigurableParameter<T>,
        value: Any?
    ): T? {
        // A null value stays null. A MacroOrValue default is either expanded as macro text or
        // evaluated as a value. Any other value is treated as an assigned value of type T.
        return when (value) {
            null -> {
                null
            }

            is MacroOrValue<*> -> {
                val typedValue = value as MacroOrValue<T>
                val macro = typedValue.macro
                if (macro != null) {
                    // The macro text is expanded with the evaluated macros, and the resulting
                    // string is parsed back into the parameter's type.
                    parameter.parseEvaluatedMacroValue(ProjectPropertiesMacroUtils.processMacros(macro, evaluatedMacros))
                } else {
                    parameter.evaluate(evaluatedMacros, typedValue.value)
                }
            }

            else -> {
                parameter.evaluate(evaluatedMacros, value as T)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun createRunProfileState(
        project: Project,
        projectFilePath: String,
        executorId: String,
        environment: ExecutionEnvironment,
        lifetime: Lifetime
    ): RunProfileState? {
        // All used macros are evaluated at once, so subclasses receive only evaluated plain values.
        val runnableProjectsModelFuture =
            project.solution.runnableProjectsModel

        val parameterValues = mutableMapOf<ConfigurableParameter<*>, Any?>()
        val usedMacros = mutableSetOf<String>()
        // Extra macros from the subclass are added first, so they are evaluated in the same single
        // call.
        addUsedMacros(usedMacros)
        // Every parameter is prepared before evaluation starts, so usedMacros is complete when
        // evaluateMacros runs.
        for (parameter in getConfigurableParameters()) {
            parameterValues[parameter] = prepareParameterValue(parameter, usedMacros)
        }

        // All collected macro names are evaluated in one call against the runnable project model
        // for projectFilePath.
        val evaluatedMacros = evaluateMacros(
            runnableProjectsModelFuture,
            lifetime,
            projectFilePath,
            usedMacros
        )

        // A null evaluation result, whether from a null value or from evaluation, is replaced by
        // the parameter's defaultValue.
        parameterValues.replaceAll { parameter, value ->
            evaluateParameterValue(evaluatedMacros, parameter, value) ?: parameter.defaultValue
        }

        // The subclass receives only evaluated values, and it also gets the evaluated macro map
        // for any extra macros it requested.
        return createRunProfileState(
            project,
            projectFilePath,
            EvaluatedParameters(parameterValues),
            executorId,
            environment,
            lifetime,
            evaluatedMacros
        )
    }

    /**
     * Adds extra macros to [usedMacros] so that they are evaluated together with the macros
     * used by the configurable parameters. Does nothing by default.
     */
    protected open fun addUsedMacros(usedMacros: MutableSet<String>): Unit = Unit

    /**
     * Should construct Run Profile State for the given parameters.
     */
    protected abstract suspend fun createRunProfileState(
        project: Project,
        projectFilePath: String,
        parameters: EvaluatedParameters,
        executorId: String,
        environment: ExecutionEnvironment,
        lifetime: Lifetime,
        evaluatedMacros: Map<String, String>
    ): RunProfileState?

    /**
     * Setup params for projectModel based on [runnableProject] model.
     *
     * Does nothing if the parameters were modified by the user (see [isUserModified]).
     *
     * @see [setupFromProjectImpl]
     * @param runnableProject runnable project model to setup project model
     */
    override fun setupFromProject(
        project: Project,
        runnableProject: RunnableProject,
        defaultTerminalInteractionBehavior: TerminalInteractionBehavior,
        projectOutput: ProjectOutput?
    ) {
        // User edits are protected. Once the flag is set, project setup no longer overwrites the
        // values.
        if (!isUserModified) {
            setupFromProjectImpl(project, runnableProject, defaultTerminalInteractionBehavior, projectOutput)
        }
    }

    /**
     * See [setupFromProject].
     */
    protected open fun setupFromProjectImpl(
        project: Project,
        runnableProject: RunnableProject,
        defaultTerminalInteractionBehavior: TerminalInteractionBehavior,
        projectOutput: ProjectOutput?
    ): Unit = Unit

    companion object {
        /**
         * XML field name under which isUserModified is stored.
         */
        private const val IS_USER_MODIFIED_KEY = "IS_USER_MODIFIED"
    }
}
