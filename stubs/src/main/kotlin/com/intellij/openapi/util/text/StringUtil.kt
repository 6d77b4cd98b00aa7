// Stand-in for the platform's string helpers.
package com.intellij.openapi.util.text

object StringUtil {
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
