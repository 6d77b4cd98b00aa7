// Stand-in for the protocol platform's wire statistics: the mode they are gathered in and the data kept per entity.
package com.jetbrains.rd.platform.codeWithMe.statistics.wire

import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.platform.codeWithMe.statistics.entity.data.EntityStatisticsData

enum class WireStatsMode { Total, PerEntity }

class WireStats(private val mode: WireStatsMode) {
  private val entities = java.util.concurrent.ConcurrentHashMap<RdId, EntityStatisticsData>()
  fun statisticsMode(): WireStatsMode = mode
  fun entityStatistics(id: RdId): EntityStatisticsData = entities.getOrPut(id) { EntityStatisticsData() }
}
