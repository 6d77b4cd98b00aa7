// Stand-in for the platform's list formatting: "a", "a and b", "a, b and c".
package com.intellij.ide.nls

object NlsMessages {
  @JvmStatic fun formatDateLong(date: java.util.Date): String = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, java.util.Locale.US).format(date)
  @JvmStatic fun formatAndList(items: Collection<String>): String = when (items.size) {
    0 -> ""
    1 -> items.first()
    else -> items.toList().dropLast(1).joinToString(", ") + " and " + items.last()
  }
}
