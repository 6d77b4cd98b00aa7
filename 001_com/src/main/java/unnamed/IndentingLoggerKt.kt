/*
 * Package-level shared state: one IntelliJ logger and a mutable four-slot int array.
 */
package unnamed

import com.intellij.openapi.diagnostic.Logger

val LOG: Logger = Logger.getInstance(VerboseIndentingLogger::class.java)

/**
 * Starts as four zeros; the var also allows replacing the whole array.
 */
var indentLevels = IntArray(4)
