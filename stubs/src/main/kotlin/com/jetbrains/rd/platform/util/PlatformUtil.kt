// Stand-in for the protocol platform's helpers: data-context project, re-entrancy guard, user-data delegates, promises from tasks, and extension caches.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.jetbrains.rd.framework.IRdTask
import com.jetbrains.rd.ide.model.AbstractDocumentVersion
import com.jetbrains.rd.util.lifetime.Lifetime
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import java.lang.reflect.ParameterizedType
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

@JvmName("projectOf")
fun DataContext.getProject(): Project? = getData(CommonDataKeys.PROJECT)

val DataContext.project: Project? get() = getProject()

/** Runs [action] unless one is already running under the same flag. */
fun noReenter(flag: AtomicBoolean, action: () -> Unit) {
  if (!flag.compareAndSet(false, true)) return
  try { action() } finally { flag.set(false) }
}

/** A property kept in the holder's user data under the name given. */
fun <R : UserDataHolder, T> userData(name: String): ReadWriteProperty<R, T?> = object : ReadWriteProperty<R, T?> {
  private val key = Key.create<T>(name)
  override fun getValue(thisRef: R, property: KProperty<*>): T? = thisRef.getUserData(key)
  override fun setValue(thisRef: R, property: KProperty<*>, value: T?) = thisRef.putUserData(key, value)
}

/** A property kept in the holder's user data under [key]; on first read, [lazyDefaultValue] makes and stores its value. */
fun <R : UserDataHolder, T : Any> userData(key: Key<T>, lazyDefaultValue: (R) -> T): ReadWriteProperty<R, T> = object : ReadWriteProperty<R, T> {
  override fun getValue(thisRef: R, property: KProperty<*>): T =
    thisRef.getUserData(key) ?: lazyDefaultValue(thisRef).also { thisRef.putUserData(key, it) }
  override fun setValue(thisRef: R, property: KProperty<*>, value: T) = thisRef.putUserData(key, value)
}

/** A promise of the task's result passed through [transform]; cancelled when the lifetime ends. */
fun <T, R> IRdTask<T>.toAsyncPromise(lifetime: Lifetime, transform: (T) -> R): Promise<R> {
  val promise = AsyncPromise<R>()
  lifetime.onTermination { promise.cancel() }
  future.whenComplete { v, e ->
    if (e != null) promise.setError(e.cause ?: e)
    else runCatching { transform(v) }.fold({ promise.setResult(it) }, { promise.setError(it) })
  }
  return promise
}

/** Shifts offsets recorded at an earlier version of a document to where they are now. */
interface IDocumentRangeShifter {
  fun shift(offset: Int, fromVersion: AbstractDocumentVersion): Int
}

/**
 * The extensions of a point whose implementations name two classes as their first two type
 * arguments; each is found by either class (or the nearest superclass of it that one names).
 */
class TwoKeyedExtensionCache<T : Any>(private val ep: ExtensionPointName<T>) {
  private fun typeArguments(cls: Class<*>): List<Class<*>> {
    var c: Class<*>? = cls
    while (c != null) {
      for (t in c.genericInterfaces + listOfNotNull(c.genericSuperclass)) {
        if (t is ParameterizedType && t.actualTypeArguments.size >= 2) {
          return t.actualTypeArguments.map { (it as? ParameterizedType)?.rawType as? Class<*> ?: it as? Class<*> ?: Any::class.java }
        }
      }
      c = c.superclass
    }
    return emptyList()
  }

  private fun find(key: Class<*>, index: Int): T {
    var c: Class<*>? = key
    while (c != null) {
      ep.extensionList.firstOrNull { typeArguments(it.javaClass).getOrNull(index) == c }?.let { return it }
      c = c.superclass
    }
    throw IllegalStateException("No ${ep.name} extension for ${key.name}")
  }

  fun getByKey1(key: Class<*>): T = find(key, 0)
  fun getByKey2(key: Class<*>): T = find(key, 1)
}
