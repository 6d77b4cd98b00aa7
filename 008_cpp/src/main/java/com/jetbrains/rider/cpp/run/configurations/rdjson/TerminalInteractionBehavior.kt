package com.jetbrains.rider.cpp.run.configurations.rdjson

/**
 * How a launched program gets its terminal: by the executable's type, or always as a console
 * program.
 */
enum class TerminalInteractionBehavior {
  AutoDetect,
  ForceConsole;

  companion object {
    fun serialize(behavior: TerminalInteractionBehavior): String = behavior.name

    /**
     * Null for a missing or unknown value.
     */
    fun deserialize(value: String?): TerminalInteractionBehavior? = entries.firstOrNull { it.name == value }
  }
}
