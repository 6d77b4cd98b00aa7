// Stand-in host: creates the classes that plugin.xml and @Service name, as the host does.
package standin

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers

object Instances {
  /** The coroutine scope the host handed to each instance it created with one. */
  private val scopes = java.util.Collections.synchronizedMap(java.util.WeakHashMap<Any, CoroutineScope>())

  fun scopeOf(instance: Any): CoroutineScope? = scopes[instance]

  fun loadClass(name: String): Class<*> = Class.forName(name, true, Host::class.java.classLoader)

  /** What the code called by reflection threw, for an exception that reflection wrapped. */
  fun thrownBy(e: Throwable): Throwable {
    var cause = e
    while (cause is java.lang.reflect.InvocationTargetException && cause.cause != null) cause = cause.cause!!
    return cause
  }

  /** What was thrown, for an exception that reflection, a proxy or a future wrapped. */
  fun rootCause(e: Throwable): Throwable {
    var cause = e
    while ((cause is java.lang.reflect.InvocationTargetException || cause is java.lang.reflect.UndeclaredThrowableException ||
            cause is java.util.concurrent.ExecutionException || cause is java.util.concurrent.CompletionException) && cause.cause != null) cause = cause.cause!!
    return cause
  }

  /** A Kotlin object's instance, or a new one built with the arguments that its constructor takes. */
  fun create(cls: Class<*>, project: Project? = null, owner: Any? = null): Any {
    runCatching { cls.getDeclaredField("INSTANCE") }.getOrNull()?.let { f ->
      if (java.lang.reflect.Modifier.isStatic(f.modifiers)) return f.get(null)
    }
    val scope by lazy { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
    val ctors = cls.declaredConstructors.sortedByDescending { it.parameterCount }
    for (c in ctors) {
      val args = c.parameterTypes.map { t ->
        when {
          project != null && Project::class.java.isAssignableFrom(t) -> project
          t == CoroutineScope::class.java -> scope
          owner != null && t.isInstance(owner) -> owner
          else -> null
        }
      }
      if (args.any { it == null } ) continue
      c.isAccessible = true
      return c.newInstance(*args.toTypedArray()).also { if (CoroutineScope::class.java in c.parameterTypes) scopes[it] = scope }
    }
    error("no constructor of ${cls.name} that the host can call")
  }
}
