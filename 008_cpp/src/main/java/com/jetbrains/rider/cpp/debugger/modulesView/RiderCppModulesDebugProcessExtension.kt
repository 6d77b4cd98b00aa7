/*
 * Tracks which debugger modules are loaded for each debug process, keeping a per-process list of
 * modules in first-load order and a load count per module name. Load and unload batches drop
 * lldb-internal modules, then are applied on the EDT within the session lifetime, so these
 * handlers change the shared list and map on that thread. A name loaded twice is listed once and
 * must be unloaded twice before it leaves the list.
 */
package com.jetbrains.rider.cpp.debugger.modulesView

import com.intellij.openapi.application.EDT
import com.jetbrains.cidr.execution.debugger.backend.LLModule
import com.jetbrains.rd.util.threading.coroutines.launch
import com.jetbrains.rd.util.trace
import com.jetbrains.rd.util.warn
import com.jetbrains.rider.cpp.debugger.CppDebugSessionData
import com.jetbrains.rider.cpp.debugger.RiderCppDebugProcess
import com.jetbrains.rider.cpp.debugger.RiderCppDebugProcessExtension
import kotlinx.coroutines.Dispatchers

class RiderCppModulesDebugProcessExtension : RiderCppDebugProcessExtension {
    private var myLoadModuleHappened = false // "not found in module map" warnings are only logged once a module load was seen

    override fun handleModulesLoaded(
        debugProcess: RiderCppDebugProcess,
        changedModules: List<LLModule>
    ) {
        // An empty batch returns before the flag is set, so only a non-empty load enables the
        // unload warnings.
        if (changedModules.isEmpty()) return
        myLoadModuleHappened = true
        // Filtering and fetching the per-process collections happen on the caller's thread; only
        // the changes to them are deferred to the EDT.
        val localModuleList = removeInternalModules(changedModules)
        val moduleList = createOrGetModuleList(debugProcess)
        val counter = getOrderingCounter(debugProcess)
        val moduleMap = getModulesMap(debugProcess)

        CppDebugSessionData.getSessionLifetime(debugProcess).launch(Dispatchers.EDT) {
            localModuleList.forEach { module ->
                modulesViewLogger.trace { "Module ${module.name} loaded" }
                // A repeated load of a known name only raises its count, e.g. a second load turns
                // 1 into 2 and adds no list entry.
                if (moduleMap.containsKey(module.name)) {
                    val loadedTimes = moduleMap[module.name]
                    if (loadedTimes != null) {
                        moduleMap[module.name] = loadedTimes + 1
                        modulesViewLogger.trace { "Module ${module.name} already loaded so incrementing loaded times to ${loadedTimes + 1}" }
                    } else {
                        throw IllegalStateException("Module map does not contain module ${module.name}")
                    }
                    return@forEach
                }
                moduleMap[module.name] = 1
                // Each new module is stored with the next ordering number, so the list keeps
                // first-load order.
                moduleList.add(Pair(module, counter.andIncrement))
                modulesViewLogger.trace { "Module ${module.name} added to module list" }
            }
        }
    }

    override fun handleModulesUnloaded(
        debugProcess: RiderCppDebugProcess,
        changedModules: List<LLModule>
    ) {
        if (changedModules.isEmpty()) return
        val localModuleList = removeInternalModules(changedModules)
        val moduleList = createOrGetModuleList(debugProcess)
        val moduleMap = getModulesMap(debugProcess)
        CppDebugSessionData.getSessionLifetime(debugProcess).launch(Dispatchers.EDT) {
            localModuleList.forEach { module ->
                modulesViewLogger.trace { "Module ${module.name} unloaded" }
                if (moduleMap.containsKey(module.name)) {
                    modulesViewLogger.trace { "Module ${module.name} found in module map" }
                    val loadedTimes: Int? = moduleMap[module.name]
                    if (loadedTimes != null) {
                        // Only the last unload removes the module: with a count of 2 the first
                        // unload leaves 1, and the second drops the map entry and the list row
                        // found by name.
                        if (loadedTimes == 1) {
                            moduleMap.remove(module.name)
                            val index = moduleList.indexOfFirst { it.first.name == module.name }
                            moduleList.removeAt(index)
                        } else {
                            moduleMap[module.name] = loadedTimes - 1
                        }
                    } else {
                        throw IllegalStateException("Module map does not contain module ${module.name}")
                    }
                } else {
                    // Unloads of unknown names before any load was seen stay silent.
                    if (myLoadModuleHappened) {
                        modulesViewLogger.warn { "Module ${module.name} not found in module map" }
                    }
                }
            }
        }
    }

    /**
     * Names with the lldb internal prefix are dropped from every batch, so they never enter the
     * map or list.
     */
    private fun removeInternalModules(modules: List<LLModule>) = modules
        .filterNot { it.name.startsWith("_\$__lldb") }
}
