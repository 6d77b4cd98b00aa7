// Stand-in for the protocol platform's collaborative session: whether it is on, its project, and its connection state.
package com.jetbrains.rd.platform.codeWithMe.session

class CodeWithMeSession {
  @Volatile var isEnabled: Boolean = false
    private set
  /** The backend project of the current session, when one is open. */
  @Volatile private var projectId: String? = null

  fun setEnabled(enabled: Boolean) { isEnabled = enabled }
  fun getProjectIdInCurrentSession(): String? = projectId

  class State {
    @Volatile var connected: Boolean = false
  }

  companion object {
    private val instance = CodeWithMeSession()
    private val state = State()
    @JvmStatic fun getInstance(): CodeWithMeSession = instance
    @JvmStatic fun createState(): State = state
  }
}
