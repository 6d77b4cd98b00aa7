/*
 * Acts as a suspend function that packages its block, a coroutine scope and context into a
 * ScopedCoroutineTask and passes it to a method on target resolved reflectively. The scope is a
 * new one built from context when FeatureFlags.isEnabled() is true, otherwise the caller's
 * receiver.
 */
package com.jetbrains.thinclient.connection

import com.intellij.ide.b.b.GW
import com.jetbrains.codeWithMe.model.CodeWithMeReflection
import java.lang.reflect.InvocationTargetException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

internal class ScopedSuspendInvoker(val target: GW,
                                    val context: CoroutineContext,
                                    val block: suspend CoroutineScope.() -> Unit,
                                    ) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(receiver: CoroutineScope) {
    val scope =
      if (FeatureFlags.isEnabled()) {
        CoroutineScope(context)
      }
      else {
        receiver
      }

    val instance = ScopedCoroutineTask(scope, context, block)
    val arguments = CodeWithMeReflection.wrapArguments(instance, 96123640010256L xor 0x75dd31899949L)
    // the target method is resolved reflectively from its id
    val method = CodeWithMeReflection.resolveMethod(-3207580780033500498L, 96123640010256L)
    try {
      method.invoke(target, *arguments)
    }
    catch (e: InvocationTargetException) {
      // Rethrows the invoked method's own exception so callers see it instead of the reflection
      // wrapper.
      throw e.targetException
    }
  }
}
