package com.jetbrains.thinclient.lux.service

object LuxHighlighterService {
    @Volatile var guardTokens: Array<String?> = emptyArray()
        private set

    fun setGuardTokens(tokens: Array<String?>) { guardTokens = tokens }
}
