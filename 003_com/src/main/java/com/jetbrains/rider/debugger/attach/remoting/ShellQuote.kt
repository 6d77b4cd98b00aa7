package com.jetbrains.rider.debugger.attach.remoting

import com.jetbrains.rider.util.OSKind

fun shellQuote(text: String, osKind: OSKind): String =
  if (osKind == OSKind.Windows) "\"" + text.replace("\"", "\\\"") + "\""
  else "'" + text.replace("'", "'\\''") + "'"
