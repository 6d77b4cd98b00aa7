// Stand-in for the platform's EditorTabColorProviderImpl: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.ui.tabs

class EditorTabColorProviderImpl : com.intellij.openapi.fileEditor.impl.EditorTabColorProvider
