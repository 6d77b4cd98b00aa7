// Stand-in for the platform's message bus: publishers are proxies that call every subscriber and every registered listener.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import standin.Instances
import standin.ListenerRegistration
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L : Any> @JvmOverloads constructor(
  val displayName: String,
  val listenerClass: Class<L>,
  val broadcastDirection: BroadcastDirection = BroadcastDirection.TO_CHILDREN,
) {
  constructor(listenerClass: Class<L>) : this(listenerClass.simpleName, listenerClass)
  constructor(listenerClass: Class<L>, direction: BroadcastDirection) : this(listenerClass.simpleName, listenerClass, direction)

  enum class BroadcastDirection { TO_CHILDREN, NONE, TO_PARENT }

  override fun toString(): String = displayName

  companion object {
    @JvmStatic fun <L : Any> create(name: String, cls: Class<L>): Topic<L> = Topic(name, cls)
    @JvmStatic fun <L : Any> create(name: String, cls: Class<L>, direction: BroadcastDirection): Topic<L> = Topic(name, cls, direction)
  }
}

class MessageBus(private val parent: MessageBus?, private val registered: () -> List<ListenerRegistration>) {
  private val subscribers = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()
  private val listenerInstances = HashMap<ListenerRegistration, Any>()
  /** The project that owns this bus; registered project listeners are created with it. */
  var project: com.intellij.openapi.project.Project? = null

  fun connect(): MessageBusConnection = MessageBusConnection(this)
  fun simpleConnect(): MessageBusConnection = connect()
  fun connect(parentDisposable: Disposable): MessageBusConnection = connect().also { Disposer.register(parentDisposable, it) }
  fun connect(scope: kotlinx.coroutines.CoroutineScope): MessageBusConnection = connect()

  internal fun add(topic: Topic<*>, handler: Any) { subscribers += topic to handler }
  internal fun remove(handler: Any) { subscribers.removeIf { it.second === handler } }

  /** The listeners that receive what is published on this bus: subscribers, then registered listener classes. */
  fun receivers(topic: Topic<*>): List<Any> {
    val own = subscribers.filter { it.first === topic || it.first.listenerClass == topic.listenerClass && it.first.displayName == topic.displayName }.map { it.second }
    // a registered listener that cannot be created is logged and left out, as the host does
    val declared = registered().filter { it.topic == topic.listenerClass.name }.mapNotNull { reg ->
      synchronized(listenerInstances) {
        listenerInstances[reg] ?: try {
          Instances.create(Instances.loadClass(reg.listenerClass), project).also { listenerInstances[reg] = it }
        } catch (e: Throwable) {
          com.intellij.openapi.diagnostic.Logger.getInstance(MessageBus::class.java).error("cannot create listener ${reg.listenerClass} of ${reg.plugin}", e)
          null
        }
      }
    }
    return own + declared
  }

  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      if (method.declaringClass == Any::class.java) {
        return@newProxyInstance when (method.name) {
          "hashCode" -> System.identityHashCode(proxy)
          "equals" -> proxy === args?.get(0)
          else -> "publisher of $topic"
        }
      }
      val targets = receivers(topic) + (if (topic.broadcastDirection == Topic.BroadcastDirection.TO_PARENT) parent?.receivers(topic).orEmpty() else emptyList())
      for (t in targets) {
        try {
          method.invoke(t, *(args ?: emptyArray()))
        } catch (e: InvocationTargetException) {
          throw e.targetException
        }
      }
      if (method.returnType == java.lang.Boolean.TYPE) false else null
    } as L
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  private val handlers = ArrayList<Any>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    handlers += handler
    bus.add(topic, handler)
  }

  fun disconnect() = dispose()

  override fun dispose() {
    handlers.forEach { bus.remove(it) }
    handlers.clear()
  }
}
