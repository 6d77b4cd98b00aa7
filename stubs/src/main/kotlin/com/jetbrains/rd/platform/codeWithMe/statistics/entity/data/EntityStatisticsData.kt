// Stand-in for the protocol platform's per-entity wire statistics: bytes and messages counted for one model.
package com.jetbrains.rd.platform.codeWithMe.statistics.entity.data

class EntityStatisticsData {
  @Volatile var bytes: Long = 0
  @Volatile var messages: Long = 0
}
