/*
 * Caches and batches MSBuild property values that the backend evaluates through the runnable
 * projects model. Each requested name is either resolved locally or mapped, under a lock, to a
 * shared Deferred keyed by project path, TFM and property, so concurrent callers asking for the
 * same property await one evaluation. Only the keys a call newly inserted go to the backend, in
 * one request, and then every Deferred is awaited to build the result. A protocol listener empties
 * the map each time the projects view fires, and failed evaluations are evicted so that later
 * calls retry.
 */
package com.jetbrains.rider.run.environment

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.toPromise
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.view
import com.jetbrains.rider.model.GetProjectPropertiesArgs
import com.jetbrains.rider.model.RdTargetFrameworkId
import com.jetbrains.rider.model.RunnableProjectsModel
import com.jetbrains.rider.model.runnableProjectsModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.projectView.solutionDirectory
import com.jetbrains.rider.run.getScope
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.jetbrains.annotations.TestOnly
import org.jetbrains.concurrency.Promise

/**
 * A project-level service that will evaluate MSBuild properties in the backend.
 *
 * Properties are cached until the runnable projects list changes.
 */
@Service(Service.Level.PROJECT)
class MSBuildEvaluator(private val project: Project) : LifetimedService() {
    companion object {
        fun getInstance(project: Project) = project.service<MSBuildEvaluator>()

        private val logger = Logger.getInstance(MSBuildEvaluator::class.java)
    }

    /**
     * Guards every access to requests; it is held only for map operations, never across a
     * suspension point.
     */
    private val lock = Object()
    private val runnableProjects = project.solution.runnableProjectsModel

    // Cache of pending and completed evaluations, keyed by EvaluatedProperty. Failed evaluations are removed.
    private val requests = mutableMapOf<EvaluatedProperty, Deferred<String?>>()

    private fun clearCache() {
        synchronized(lock) {
            logger.trace("Clearing MSBuildEvaluator cache due to runnableProjects refresh")
            val size = requests.size
            requests.clear()
            logger.takeIf { it.isTraceEnabled }?.trace("$size entries removed")
        }
    }

    data class PropertyRequest(
        val projectFilePath: String,
        val tfm: RdTargetFrameworkId?,
        val propertyNames: Iterable<String>
    )

    // Data class, so its equals/hashCode make it usable as a map key
    data class EvaluatedProperty(val projectFilePath: String, val tfm: String?, val property: String)

    // Evaluate the requested properties for the given project and TFM, caching the evaluation requests for
    // subsequent calls.
    suspend fun evaluatePropertiesSuspending(request: PropertyRequest): Map<String, String> {
        val (projectFilePath, tfm, propertyNames) = request
        /**
         * The cache key uses the presentable name, so TFM ids with equal presentable names share
         * entries; a null TFM forms its own key.
         */
        val tfmKey = tfm?.presentableName

        val requested = mutableMapOf<String, Deferred<String?>>()
        val toEvaluate = mutableMapOf<EvaluatedProperty, CompletableDeferred<String?>>()
        for (propertyName in propertyNames.distinct()) { // de-dup property names. Note that 'propertyNames' can be any iterable
            // Some properties, like SolutionDir, are resolved here in the frontend.
            val specialValue = resolveSpecialProperty(propertyName)
            if (specialValue != null) {
                requested[propertyName] = CompletableDeferred(specialValue)
                continue
            }

            val key = EvaluatedProperty(projectFilePath, tfmKey, propertyName)
            val newDeferred = CompletableDeferred<String?>()
            // getOrPut runs atomically under the lock, so whichever caller inserts a key first
            // owns its evaluation and later callers receive that same Deferred.
            val deferred = synchronized(lock) { requests.getOrPut(key) { newDeferred } }
            requested[propertyName] = deferred
            // Equal only when this call's fresh Deferred was stored, meaning this call must
            // complete it; otherwise it just awaits another caller's.
            if (deferred == newDeferred) {
                toEvaluate[key] = newDeferred
            }
        }

        /**
         * count() iterates again and includes duplicates and special names, so for ["A", "A",
         * "SolutionDir"] with an empty cache this logs 1 to evaluate and 2 cache hits.
         */
        logger.trace("Evaluating ${propertyNames.count()} MSBuild property strings: ${toEvaluate.size} to evaluate, ${propertyNames.count() - toEvaluate.size} hit cache")

        if (toEvaluate.isNotEmpty()) {
            val keys = toEvaluate.keys
            val getPropertiesArgs =
                GetProjectPropertiesArgs(projectFilePath, tfmKey, keys.map { it.property })
            try {
                // One backend round trip covers all keys this call owns.
                val response = runnableProjects.getProjectProperties.startSuspending(getPropertiesArgs)

                val responseMap = response.associate { it.propertyName to it.propertyValue }
                logger.trace("Evaluated ${responseMap.size} MSBuild property strings")

                for (key in keys) {
                    val deferred = toEvaluate[key]
                    if (deferred == null) {
                        logger.error("Cannot find key $key in the toEvaluate map.")
                        continue
                    }

                    val value = responseMap[key.property]
                    // A missing value still completes the Deferred with null, so the property is
                    // left out of the result instead of failing the call.
                    if (value == null) {
                        logger.error("Cannot find value for $key in the MSBuild response.")
                    }

                    deferred.complete(value)
                }

            } catch (t: Throwable) {
                // Failing every owned Deferred also makes other callers awaiting those keys throw,
                // and removing the keys lets the next call request them again.
                for (deferred in toEvaluate.values) {
                    deferred.completeExceptionally(t)
                }
                removeRequests(toEvaluate.keys)
                if (t !is CancellationException) {
                    logger.error(t)
                }
            }
        }

        val map = mutableMapOf<String, String>()
        /**
         * Awaiting may suspend on evaluations owned by other callers; an exceptionally completed
         * Deferred rethrows here, including the one caught above.
         */
        for ((propertyName, deferred) in requested) {
            val specialValue = deferred.await()
            specialValue?.let { map[propertyName] = it }
        }
        return map
    }

    @ExperimentalCoroutinesApi
    @Deprecated("Use suspending API", ReplaceWith("evaluatePropertiesSuspending"))
    fun evaluateProperties(request: PropertyRequest): Promise<Map<String, String>> {
        // Runs the suspending version in the project scope and exposes it as a Promise.
        return project.getScope().async { evaluatePropertiesSuspending(request) }.toPromise()
    }

    @Suppress("UnstableApiUsage")
    class ProtocolListener : SolutionExtListener<RunnableProjectsModel> {
        override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: RunnableProjectsModel) {
            // The handler runs for each projects list value during the lifetime; evaluations
            // already in flight still complete their Deferreds, but they are no longer reachable
            // from the map.
            model.projects.view(lifetime) { _, _ ->
                getInstance(session.project).clearCache()
            }
        }
    }

    private fun resolveSpecialProperty(propertyName: String): String? {
        // A trailing separator is appended, so a solution directory /work/sln yields /work/sln/.
        return if (propertyName == "SolutionDir") project.solutionDirectory.path + File.separatorChar else null
    }

    private fun removeRequests(keys: Set<EvaluatedProperty>) {
        synchronized(lock) { keys.forEach { requests.remove(it) } }
    }

    @TestOnly
    fun testOnlyGetRequestCache() = synchronized(lock) { requests }
}
