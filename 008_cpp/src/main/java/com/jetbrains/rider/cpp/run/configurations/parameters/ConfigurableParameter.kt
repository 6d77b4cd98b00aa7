package com.jetbrains.rider.cpp.run.configurations.parameters

import com.intellij.openapi.util.JDOMExternalizerUtil
import com.jetbrains.rider.run.configurations.ProjectPropertiesMacroUtils
import org.jdom.Element

abstract class ConfigurableParameter<T>(val key: String, val defaultValue: T) {
    abstract fun serialize(value: T): String

    abstract fun deserialize(text: String): T?

    open fun copy(value: T): T = value

    open fun collectUsedMacrosTo(usedMacros: MutableSet<String>, value: T?) {
        if (value == null) return
        usedMacros.addAll(ProjectPropertiesMacroUtils.getAllUsedMacros(serialize(value)).keys)
    }

    open fun evaluate(evaluatedMacros: Map<String, String>, value: T?): T? =
        value?.let { deserialize(ProjectPropertiesMacroUtils.processMacros(serialize(it), evaluatedMacros)) }

    open fun parseEvaluatedMacroValue(text: String): T? = deserialize(text)

    override fun toString(): String = key
}

class MacroOrValue<out T> private constructor(val macro: String?, val value: T?) {
    companion object {
        fun macro(macro: String): MacroOrValue<Nothing> = MacroOrValue(macro, null)

        fun <T> value(value: T): MacroOrValue<T> = MacroOrValue(null, value)
    }
}

interface ConfigurableParametersHolder {
    val configurableParametersMap: MutableMap<ConfigurableParameter<*>, Any?>
    var isUserModified: Boolean

    fun <T> getDefaultParameterValue(parameter: ConfigurableParameter<T>): MacroOrValue<T> = MacroOrValue.value(parameter.defaultValue)
}

fun ConfigurableParametersHolder.bindParameter(parameter: ConfigurableParameter<*>) {
    configurableParametersMap.putIfAbsent(parameter, null)
}

fun ConfigurableParametersHolder.getConfigurableParameters(): Set<ConfigurableParameter<*>> = configurableParametersMap.keys

@Suppress("UNCHECKED_CAST")
fun <T> ConfigurableParametersHolder.getParameterValue(parameter: ConfigurableParameter<T>): T? = configurableParametersMap[parameter] as T?

fun ConfigurableParametersHolder.readExternalizedParameters(element: Element) {
    for (parameter in getConfigurableParameters().toList()) {
        configurableParametersMap[parameter] = JDOMExternalizerUtil.readField(element, parameter.key)?.let { parameter.deserialize(it) }
    }
}

fun ConfigurableParametersHolder.writeExternalizedParameters(element: Element) {
    for ((parameter, value) in configurableParametersMap) {
        if (value == null) continue
        @Suppress("UNCHECKED_CAST")
        JDOMExternalizerUtil.writeField(element, parameter.key, (parameter as ConfigurableParameter<Any?>).serialize(value))
    }
}
