// Stand-in for the platform's string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  /** How far apart two strings are: the number of single-character edits from [a] to [b] (Levenshtein distance). */
  @JvmStatic fun difference(a: String, b: String): Int {
    var previous = IntArray(b.length + 1) { it }
    for (i in 1..a.length) {
      val current = IntArray(b.length + 1)
      current[0] = i
      for (j in 1..b.length) {
        val cost = if (a[i - 1] == b[j - 1]) 0 else 1
        current[j] = minOf(previous[j] + 1, current[j - 1] + 1, previous[j - 1] + cost)
      }
      previous = current
    }
    return previous[b.length]
  }
  @JvmStatic fun isEmpty(s: String?): Boolean = s.isNullOrEmpty()
  @JvmStatic fun toLowerCase(s: String?): String? = s?.lowercase(java.util.Locale.ROOT)
  @JvmStatic fun isEmptyOrSpaces(s: String?): Boolean = s.isNullOrBlank()
  @JvmStatic fun isNotEmpty(s: String?): Boolean = !s.isNullOrEmpty()
  @JvmStatic fun notNullize(s: String?): String = s ?: ""
  @JvmStatic fun trimLeading(s: String): String = s.trimStart()
  /** At most [maxLength] characters of [text], with "..." in place of the cut tail when [appendEllipsis]. */
  @JvmStatic fun first(text: String, maxLength: Int, appendEllipsis: Boolean): String =
    if (text.length <= maxLength) text else text.substring(0, maxLength) + if (appendEllipsis) "..." else ""
  /** Turns &lt; &gt; &amp; &quot; &apos; back into the characters. */
  @JvmStatic fun unescapeXmlEntities(text: String): String =
    text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&#39;", "'").replace("&amp;", "&")
}
