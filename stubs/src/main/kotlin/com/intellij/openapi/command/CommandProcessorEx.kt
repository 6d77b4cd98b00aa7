// Stand-in for the platform's command processor with explicit commands: a started command is finished with its token.
package com.intellij.openapi.command

import com.intellij.openapi.project.Project

enum class UndoConfirmationPolicy { DEFAULT, DO_NOT_REQUEST_CONFIRMATION }

class CommandToken(val project: Project?, val name: String?)

open class CommandProcessorEx : CommandProcessor() {
  @Volatile var currentToken: CommandToken? = null
    private set

  fun startCommand(project: Project?, name: String?, groupId: Any?, policy: UndoConfirmationPolicy): CommandToken? {
    if (currentToken != null) return null
    return CommandToken(project, name).also { currentToken = it }
  }

  fun finishCommand(token: CommandToken, exception: Throwable?) {
    if (currentToken === token) currentToken = null
  }

  fun markCurrentCommandAsGlobal(project: Project?) {}
}
