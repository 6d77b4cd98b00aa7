package com.jetbrains.rider.cpp.run.configurations.rdjson

enum class TerminalInteractionBehavior {
    AutoDetect,
    ForceConsole;

    companion object {
        fun serialize(behavior: TerminalInteractionBehavior): String = behavior.name

        fun deserialize(value: String?): TerminalInteractionBehavior? = entries.firstOrNull { it.name == value }
    }
}
