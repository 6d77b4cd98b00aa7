// Stand-in for the protocol platform's listeners of application-level models: called with each model extension when a client session's protocol makes it.
package com.jetbrains.rd.protocol

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.base.RdExtensible
import com.jetbrains.rd.util.lifetime.Lifetime
import java.lang.reflect.ParameterizedType

interface AppExtListener<TParent : Any, TModel : Any> {
  fun extensionCreated(lifetime: Lifetime, session: ClientAppSession, parent: TParent, model: TModel)

  companion object {
    @JvmField val EP_NAME = ExtensionPointName<AppExtListener<*, *>>("com.intellij.rdclient.appExtListener")

    /** Hands each registered listener its parent model (an extension of the protocol) and its model (an extension of the parent). */
    @Suppress("UNCHECKED_CAST")
    fun notifyAll(session: ClientAppSession, protocol: IProtocol, lifetime: Lifetime) {
      for (listener in EP_NAME.extensionList) {
        val (parentClass, modelClass) = modelClasses(listener.javaClass) ?: continue
        val parent = protocol.getOrCreateExtension(parentClass as Class<Any>) { parentClass.getDeclaredConstructor().newInstance() }
        val model = (parent as? RdExtensible)?.getOrCreateExtension(modelClass as Class<Any>) { modelClass.getDeclaredConstructor().newInstance() } ?: continue
        (listener as AppExtListener<Any, Any>).extensionCreated(lifetime, session, parent, model)
      }
    }

    private fun modelClasses(cls: Class<*>): Pair<Class<*>, Class<*>>? {
      for (t in cls.genericInterfaces) {
        if (t is ParameterizedType && t.rawType == AppExtListener::class.java) {
          val args = t.actualTypeArguments
          return (args[0] as Class<*>) to (args[1] as Class<*>)
        }
      }
      return null
    }
  }
}
