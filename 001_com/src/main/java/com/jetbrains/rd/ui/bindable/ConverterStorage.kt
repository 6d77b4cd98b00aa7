/*
 * Keeps a two-way registry between Swing components and their backend controls, keyed both by
 * component and by the control's numeric data id, so either side can be looked up from the other.
 * Entries exist only while the lifetime passed to storeComponent is alive: they are added in the
 * bracket's opening block and removed when it terminates. Data ids come from a counter owned by
 * the storage instance. Growth past the limit is only logged and nothing is evicted.
 */
package com.jetbrains.rd.ui.bindable

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isEternal
import java.awt.Component
import java.util.concurrent.atomic.AtomicInteger

class ConverterStorage {
    private val componentToModel = mutableMapOf<Component, BeControl>()
    private val dataIdToComponent = mutableMapOf<Int, Pair<BeControl, Component>>()
    /**
     * Shared counter for fresh data ids; incrementAndGet makes the first issued id 1.
     */
    private var componentId = AtomicInteger()

    /**
     * Stores only controls that already carry a data id; controls without one are skipped and get
     * no new id.
     */
    fun tryToStoreComponentWithExistingId(component: Component, model: BeControl, lifetime: Lifetime) {
        if (model.dataId.valueOrNull == null) return
        storeComponent(component, model, lifetime)
    }

    fun storeComponent(component: Component, model: BeControl, lifetime: Lifetime) {
        // The id is assigned before the duplicate check, so a control keeps its new id even when
        // the store below is skipped.
        if (model.dataId.valueOrNull == null) {
            model.dataId.set(componentId.incrementAndGet())
        }

        // A known component or an already used data id turns the call into a no-op, so the first
        // registration wins.
        if (component in componentToModel || model.dataId.valueOrNull in dataIdToComponent) return

        // An entry under an eternal lifetime would never be removed, so it is refused with an
        // error log.
        if (lifetime.isEternal) {
            logger.error("Component with eternal lifetime cannot be stored")
            return
        }

        val info = "data id ${model.dataId.valueOrNull} and control id ${model.controlId.value}"

        // If the lifetime has already ended, nothing is added; otherwise the second block undoes
        // the first on termination.
        lifetime.bracketIfAlive({
            logger.trace("Add component [${component.javaClass}] with $info to client ${ClientId.current}")
            componentToModel[component] = model
            model.dataId.valueOrNull?.let {
                dataIdToComponent[it] = Pair(model, component)
            }
            trimIfOverLimit()
        }, {
            logger.trace("Remove component [${component.javaClass}] with $info from client ${ClientId.current}")
            componentToModel -= component
            model.dataId.valueOrNull?.let {
                dataIdToComponent -= it
            }
        })
    }

    private fun trimIfOverLimit() {
        // Nothing is removed here; the method only reports the size.
        if (componentToModel.size < STORAGE_LIMIT) return

        // Logs once per 100 extra entries: at sizes 5000, 5100 and 5200, for example, since (5100
        // - 5000) % 100 == 0.
        if ((componentToModel.size - STORAGE_LIMIT) % REPORT_INTERVAL == 0) {
            logger.error("Possible leak in converter storage detected (size = ${componentToModel.size}). Fix it or increase the limit.")
        }
    }

    fun tryGetModelByComponent(component: Component): BeControl? {
        return componentToModel[component]
    }

    fun tryGetComponentByDataId(id: Int?): Component? {
        if (id == null) return null
        return dataIdToComponent[id]?.second
    }

    fun tryGetDataByDataId(id: String?): Pair<BeControl, Component>? {
        if (id == null) return null
        // Non-numeric ids give null instead of throwing: "42" finds entry 42, while "abc" returns
        // null.
        return dataIdToComponent[id.toIntOrNull() ?: return null]
    }

    companion object {
        private val logger: Logger = logger<ConverterStorage>()
        private const val STORAGE_LIMIT = 5000
        private const val REPORT_INTERVAL = 100

        fun getInstance(session: ClientAppSession) : ConverterStorage {
            return session.getService(ConverterStorage::class.java) ?: error("Can't find service for $session")
        }

        /**
         * Returns null both for a null component and for one that has no stored model.
         */
        fun Component?.getComponentId(session: ClientAppSession): Int? {
            this ?: return null
            val storage = getInstance(session)
            val model = storage.tryGetModelByComponent(this) ?: return null
            return model.dataId.valueOrNull
        }
    }
}
