// Stand-in for the protocol framework's printer of models: indented text, or one line.
package com.jetbrains.rd.util.string

interface IPrintable {
  fun print(printer: PrettyPrinter)
}

class PrettyPrinter {
  private val sb = StringBuilder()
  private var indent = 0
  private var lineStart = true
  private var single = false

  fun singleLine(): PrettyPrinter = apply { single = true }

  fun print(s: String) {
    if (s.isEmpty()) return
    if (lineStart && !single) sb.append(" ".repeat(indent * 2))
    lineStart = false
    sb.append(s)
  }

  fun println(s: String = "") {
    print(s)
    if (single) sb.append(' ') else sb.append('\n')
    lineStart = true
  }

  fun indent(block: PrettyPrinter.() -> Unit) {
    indent++
    try { block() } finally { indent-- }
  }

  override fun toString(): String = sb.toString()
}

/** Prints any value: printable models through their own print, collections element by element, strings quoted. */
fun Any?.print(printer: PrettyPrinter) {
  when (this) {
    null -> printer.print("<null>")
    is IPrintable -> print(printer)
    is String -> printer.print("\"$this\"")
    is Collection<*> -> {
      printer.print("[")
      if (isNotEmpty()) {
        printer.println()
        printer.indent { for (e in this@print) { e.print(printer); println() } }
      }
      printer.print("]")
    }
    else -> printer.print(toString())
  }
}

fun Any?.printToString(): String = PrettyPrinter().also { this.print(it) }.toString()
