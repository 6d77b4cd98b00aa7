/*
 * Produces prompt suggestions after a two-second suspension by appending random tails of letters,
 * digits and spaces to the prompt.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext.dataProviders.promptProviders

import kotlin.random.Random
import kotlinx.coroutines.delay

class NextRandomProjectTemplateSuggestionsProvider : NextProjectTemplateSuggestionsProvider
{
    override suspend fun getSuggestionsFor(prompt: String): List<String>
    {
        delay(2000)

        // Returns four suggestions, each the full prompt followed by a random suffix of 10, 25, 20
        // or 15 characters.
        return listOf(
            prompt + generateRandomString(10, true),
            prompt + generateRandomString(25, true),
            prompt + generateRandomString(20, true),
            prompt + generateRandomString(15, true))
    }


    // Draws each of the length characters independently from A-Z, a-z and 0-9, adding a space to
    // the pool when withSpace is true.
    private fun generateRandomString(length: Int, withSpace: Boolean = false): String {
        val random = Random
        var allowedChars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        if (withSpace)
            allowedChars = allowedChars + ' '
        return (1..length)
            .map { allowedChars.random(random) }
            .joinToString("")
    }
}
