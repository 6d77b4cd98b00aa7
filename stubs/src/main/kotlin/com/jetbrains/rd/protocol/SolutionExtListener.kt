// Stand-in for the protocol platform's listeners of solution models: called with each feature model when a client session's solution is made.
package com.jetbrains.rd.protocol

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.lifetime
import com.jetbrains.rd.ide.model.Solution
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.reflect.ParameterizedType

interface SolutionExtListener<T : Any> {
  fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: T)

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<SolutionExtListener<*>>("com.intellij.rdclient.solutionExtListener")

    /** Hands the listener its model of the project's solution, as the host does when the solution is opened. */
    @Suppress("UNCHECKED_CAST")
    fun notify(project: Project, lifetime: Lifetime, listener: SolutionExtListener<*>): Any? {
      val modelClass = modelClass(listener.javaClass) ?: return null
      val model = Solution.of(project).getOrCreateExtension(modelClass as Class<Any>) { modelClass.getDeclaredConstructor().newInstance() }
      val session = ClientSessionsManager.getProjectSession(project) ?: return null
      (listener as SolutionExtListener<Any>).extensionCreated(lifetime, session, model)
      return model
    }

    /** As [notify], for the life of the project; a listener that fails is logged and the others still run. */
    fun notifyOnOpen(project: Project, listener: SolutionExtListener<*>): Any? =
      try {
        notify(project, project.lifetime, listener)
      } catch (e: Exception) {
        com.intellij.openapi.diagnostic.Logger.getInstance(SolutionExtListener::class.java).warn("${listener.javaClass.name} failed on its model", e)
        null
      }

    private fun modelClass(cls: Class<*>): Class<*>? {
      var c: Class<*>? = cls
      while (c != null) {
        for (t in c.genericInterfaces) {
          if (t is ParameterizedType && t.rawType == SolutionExtListener::class.java) return t.actualTypeArguments[0] as? Class<*>
        }
        c = c.superclass
      }
      return null
    }
  }
}
