/*
 * Keeps module bookkeeping for each debug process in its user data: an observable synchronized
 * list of LLModule/Int pairs, a String-to-Int map and an AtomicInteger counter.
 * createOrGetModuleList installs all three together under a per-process lock object. Until it or
 * getModules has run for a process, getModulesMap and getOrderingCounter throw.
 */
package com.jetbrains.rider.cpp.debugger.modulesView

import com.intellij.openapi.util.Key
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess
import com.jetbrains.cidr.execution.debugger.backend.LLModule
import com.jetbrains.rd.util.collections.SynchronizedList
import com.jetbrains.rd.util.reactive.ViewableList
import java.util.concurrent.atomic.AtomicInteger

private val myModuleListKey = Key<ViewableList<Pair<LLModule, Int>>>("riderDebuggingModuleList")

private val myModuleSetKey = Key<MutableMap<String, Int>>("riderDebuggingModuleSetWithCounter")

private val myModuleLoadingOrderCounterKey = Key<AtomicInteger>("riderDebuggingModuleLoadingOrderCounter")

private val myProcessSyncObjectKey = Key<Any>("riderDebuggingProcessSyncObject")

fun createOrGetModuleList(debugProcess: CidrDebugProcess): ViewableList<Pair<LLModule, Int>> {
    // First, try to find module list
    val existingModuleList = debugProcess.getUserData(myModuleListKey)
    if (existingModuleList != null) {
        return existingModuleList
    }
    // The first read is unsynchronized and fast. The second read under the lock stops two racing
    // callers from each installing a different list.
    synchronized(getProcessSyncObject(debugProcess)) {
        // module list was not found, try to find again (obvious race at non-synchronized find)
        val moduleList = debugProcess.getUserData(myModuleListKey)
        if (moduleList == null) {
            // create new list and update keys
            val newModuleList = ViewableList<Pair<LLModule, Int>>(SynchronizedList())
            debugProcess.putUserData(myModuleListKey, newModuleList)
            // The counter and the map are created only here, together with the list. The counter
            // starts at 1.
            debugProcess.putUserData(myModuleLoadingOrderCounterKey, AtomicInteger(1))
            debugProcess.putUserData(myModuleSetKey, mutableMapOf())
            return newModuleList
        }
        else {
            // module list was found during race
            return moduleList
        }
    }
}

fun getProcessSyncObject(debugProcess: CidrDebugProcess): Any {
    val savedSyncObject = debugProcess.getUserData(myProcessSyncObjectKey)
    if (savedSyncObject != null) {
        return savedSyncObject
    }
    // try again in sync block (obvious race at non-synchronized find)
    synchronized(debugProcess) {
        // The check is repeated while synchronized on the process, so concurrent first callers all
        // receive the same lock object.
        val syncObject = debugProcess.getUserData(myProcessSyncObjectKey)
        if (syncObject == null) {
            val newObject = Any()
            debugProcess.putUserData(myProcessSyncObjectKey, newObject)
            return newObject
        }
        else {
            return syncObject
        }
    }
}

fun getModules(debugProcess: CidrDebugProcess): ViewableList<Pair<LLModule, Int>> {
    // The first call for a process also creates the map and the counter.
    val moduleList = createOrGetModuleList(debugProcess)
    return moduleList
}

fun getModulesMap(debugProcess: CidrDebugProcess): MutableMap<String, Int> {
    val map = debugProcess.getUserData(myModuleSetKey)
    // error throws IllegalStateException when the list was never created for this process.
    if (map == null) {
        error("Module map is not initialized")
    }
    return map
}

fun getOrderingCounter(debugProcess: CidrDebugProcess): AtomicInteger {
    val orderingCounter = debugProcess.getUserData(myModuleLoadingOrderCounterKey)
    // This fails the same way as the map lookup if createOrGetModuleList has not run yet.
    if (orderingCounter == null) {
        error("Module loading order counter is not initialized")
    }
    return orderingCounter
}
