// Stand-in for the platform's TextCompletionCharFilter: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.util.textCompletion

class TextCompletionCharFilter : com.intellij.codeInsight.lookup.CharFilter()
