/*
 * Holds one question and its offered answer options as an immutable value.
 */
package com.jetbrains.rider.projectView.projectTemplates.riderNext

data class QuestionModel(val question: String, val options: List<String>)
