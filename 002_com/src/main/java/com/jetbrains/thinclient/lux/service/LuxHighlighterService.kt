package com.jetbrains.thinclient.lux.service

/** Keeps the tokens of the debug overlay that highlights backend controls. */
object LuxHighlighterService {
    @Volatile var guardTokens: Array<String?> = emptyArray()
        private set

    fun setGuardTokens(tokens: Array<String?>) { guardTokens = tokens }
}
