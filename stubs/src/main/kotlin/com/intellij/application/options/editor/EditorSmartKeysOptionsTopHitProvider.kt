// Stand-in for the platform's EditorSmartKeysOptionsTopHitProvider: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.application.options.editor

class EditorSmartKeysOptionsTopHitProvider
