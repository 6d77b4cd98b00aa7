// Stand-in for the platform's diff of two sequences: a chain of changes found from their longest common subsequence.
package com.intellij.util.diff

import com.intellij.util.containers.HashingStrategy

object Diff {
  /** One change: [deleted] items at line0 of the first sequence are replaced by [inserted] items at line1 of the second. */
  class Change(@JvmField val line0: Int, @JvmField val line1: Int, @JvmField val deleted: Int, @JvmField val inserted: Int, @JvmField var link: Change?) {
    override fun toString(): String = "Change($line0,$line1,-$deleted,+$inserted)"
  }

  @JvmStatic
  fun <T> buildChanges(first: Array<T>, second: Array<T>, strategy: HashingStrategy<T>): Change? {
    val n = first.size
    val m = second.size
    val lcs = Array(n + 1) { IntArray(m + 1) }
    for (i in n - 1 downTo 0) for (j in m - 1 downTo 0) {
      lcs[i][j] = if (strategy.equals(first[i], second[j])) lcs[i + 1][j + 1] + 1 else maxOf(lcs[i + 1][j], lcs[i][j + 1])
    }
    var head: Change? = null
    var tail: Change? = null
    var i = 0
    var j = 0
    while (i < n || j < m) {
      if (i < n && j < m && strategy.equals(first[i], second[j])) { i++; j++; continue }
      val start0 = i
      val start1 = j
      while (i < n || j < m) {
        if (i < n && j < m && strategy.equals(first[i], second[j])) break
        if (j >= m || i < n && lcs[i + 1][j] >= lcs[i][j + 1]) i++ else j++
      }
      val change = Change(start0, start1, i - start0, j - start1, null)
      if (tail == null) head = change else tail.link = change
      tail = change
    }
    return head
  }
}
