// Stand-in for the platform's choice of an action for an input event.
package com.intellij.openapi.keymap.impl

import com.intellij.openapi.actionSystem.AnAction

class UpdateResult(val action: AnAction)
