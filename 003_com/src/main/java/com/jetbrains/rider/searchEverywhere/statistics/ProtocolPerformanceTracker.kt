/*
 * Feeds backend timing data from the goto model into the current search statistic.
 * adviseToSearchSession must run after the statistic's prepareStatistic and
 * addContributorToMeasure calls, because it captures the session lifetime and the contributor list
 * at that moment. It then watches search popups for that lifetime, matches each popup change to an
 * included contributor by goto key, and passes every measured item list from the popup's items
 * task to measureBackendTime.
 */
package com.jetbrains.rider.searchEverywhere.statistics

import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.GotoModel
import com.jetbrains.rd.ide.model.GotoResultListBase
import com.jetbrains.rd.ide.model.MeasuredGotoResultList
import com.jetbrains.rd.ide.model.SearchPopup
import com.jetbrains.rd.ide.model.gotoModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rdclient.gotoType.ProtocolSearchEverywhereContributor
import com.jetbrains.rider.gotoType.RiderGotoKeyedContributor
import com.jetbrains.rider.projectView.solution

class ProtocolPerformanceTracker(project: Project, val statistic: RiderSearchEverywhereTimeStat.PerformanceStatistic) {

  private val model: GotoModel = project.solution.gotoModel

  fun adviseToSearchSession() {
    val lifetime = statistic.currentSessionLifetime
    val includedContributors = statistic.includedContributors
    // Subscriptions end with the session lifetime, so the next prepareStatistic call, which starts
    // a new lifetime, detaches this advice from the previous search.
    model.searchPopups.advise(lifetime) {
      onSearchPopupChanged(includedContributors, lifetime, this, it)
    }
  }

  companion object {
    private fun recordBackendTime(tracker: ProtocolPerformanceTracker, contributor: SearchEverywhereContributor<*>, gotoResultListBase: GotoResultListBase) {
      if (gotoResultListBase is MeasuredGotoResultList) {
        tracker.statistic.measureBackendTime(
          contributor,
          gotoResultListBase.backendStartTime,
          gotoResultListBase.backendFinishTime
        )
      }
    }

    private fun onSearchPopupChanged(
      includedContributors: List<SearchEverywhereContributor<*>>,
      lifetime: Lifetime,
      tracker: ProtocolPerformanceTracker,
      it: IViewableMap.Event<*, *>
    ) {
      // Popups whose key matches no included contributor are ignored; if two contributors share a
      // key, the first one in the list gets the timings.
      val contributor = includedContributors.firstOrNull { candidate ->
        (candidate is ProtocolSearchEverywhereContributor && candidate.gotoKey == it.key) ||
        (candidate is RiderGotoKeyedContributor && candidate.gotoKey == it.key)
      } ?: return
      (it.newValueOpt as SearchPopup?)?.getItemsTask?.advise(lifetime) {
        recordBackendTime(tracker, contributor, it)
      }
    }
  }
}
