// Stand-in for the platform's EditorSmartKeysConfigurable: named by the IDE's set-up, which takes it out of its extension point.
package com.intellij.application.options.editor

class EditorSmartKeysConfigurable
