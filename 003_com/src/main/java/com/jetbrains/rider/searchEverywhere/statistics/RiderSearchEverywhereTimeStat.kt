/*
 * Collects per-contributor timings for one Search Everywhere session and logs them as one event
 * per contributor. prepareStatistic starts a session: it clears collected data, records the start
 * time and opens a new lifetime, which ends the previous one. Contributors must be registered with
 * addContributorToMeasure before any time is recorded for them, since recordTime throws for
 * unknown contributors. Every timing is stored as milliseconds since the session start, and
 * flushLoggedPerformanceStatistic logs each contributor's accumulated field pairs.
 */
package com.jetbrains.rider.searchEverywhere.statistics

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.statistics.SearchEverywhereUsageTriggerCollector
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventPair
import com.intellij.internal.statistic.eventLog.events.LongEventField
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes

object RiderSearchEverywhereTimeStat {

  val GROUP = EventLogGroup("rider.searchEverywhere", 3)

  private val TIME_TO_BACKEND_TO_START = EventFields.Long("backendStartMs")
  private val TIME_TO_BACKEND_TO_FINISH = EventFields.Long("backendFinishMs")
  private val TIME_TO_BACKEND_TO_RESPOND = EventFields.Long("backendMs")
  private val TIME_TO_SEARCH_TO_FINISH = EventFields.Long("searchFinishMs")
  /**
   * The event allows a contributor id plus four timing fields; each contributor's list carries
   * only the pairs actually recorded for it.
   */
  private val SEARCH_SESSION_TIME = GROUP.registerVarargEvent("searchResultTime",
                                                              SearchEverywhereUsageTriggerCollector.CONTRIBUTOR_ID_FIELD,
                                                              TIME_TO_BACKEND_TO_START,
                                                              TIME_TO_BACKEND_TO_FINISH,
                                                              TIME_TO_BACKEND_TO_RESPOND,
                                                              TIME_TO_SEARCH_TO_FINISH)

  class PerformanceStatistic(project: Project) {
    // Wall-clock milliseconds taken in prepareStatistic; it is zero until the first session
    // starts.
    private var startTime = 0L

    private val dataMap: MutableMap<SearchEverywhereContributor<*>, MutableList<EventPair<*>>> = mutableMapOf()
    private val lifetimes: SequentialLifetimes = SequentialLifetimes(project.lifetime)
    // Stays Terminated until the first prepareStatistic, so advising on it before then subscribes
    // nothing.
    private var currentLifetime: Lifetime = Lifetime.Terminated

    val currentSessionLifetime: Lifetime
      get() = currentLifetime

    val includedContributors: List<SearchEverywhereContributor<*>>
      get() = dataMap.keys.toList()

    fun prepareStatistic() {
      dataMap.clear()
      startTime = System.currentTimeMillis()
      currentLifetime = lifetimes.next()
    }

    fun addContributorToMeasure(contributor: SearchEverywhereContributor<*>) {
      // Adding the same contributor twice appends a second contributor id pair to its existing
      // list.
      val list = dataMap[contributor] ?: mutableListOf()
      list.add(SearchEverywhereUsageTriggerCollector.CONTRIBUTOR_ID_FIELD with contributor.searchProviderId)
      dataMap[contributor] = list
    }

    private fun recordTime(timeField: LongEventField, contributor: SearchEverywhereContributor<*>, backendStartTime: Long) {
      val list = dataMap[contributor] ?: error("trying to record time for missing contributor")
      // The stored value is relative to the session start: with a start of 1000 and a passed time
      // of 1250, the field gets 250.
      list.add(timeField with (backendStartTime - startTime))
    }

    fun flushLoggedPerformanceStatistic() {
      // Logs nothing if no contributor was added; dataMap is not cleared here, so flushing again
      // without prepareStatistic logs the same lists again.
      for ((_, value) in dataMap) {
        SEARCH_SESSION_TIME.log(value)
      }
    }

    // A null contributor is ignored; the third field uses the local time when the result arrives
    // here, not a backend timestamp.
    fun measureBackendTime(contributor: SearchEverywhereContributor<*>?, backendStartTime: Long, backendFinishTime: Long) {
      if (contributor == null) return
      recordTime(TIME_TO_BACKEND_TO_START, contributor, backendStartTime)
      recordTime(TIME_TO_BACKEND_TO_FINISH, contributor, backendFinishTime)
      recordTime(TIME_TO_BACKEND_TO_RESPOND, contributor, System.currentTimeMillis())
    }

    fun measureFinishTime(contributor: SearchEverywhereContributor<*>) {
      recordTime(TIME_TO_SEARCH_TO_FINISH, contributor, System.currentTimeMillis())
    }
  }

}
