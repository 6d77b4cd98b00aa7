// Stand-in for the platform's ComponentManager: services created once on first use.
package com.intellij.openapi.components

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.util.messages.MessageBus
import standin.ServiceRegistration
import standin.Instances
import java.util.concurrent.ConcurrentHashMap

interface ComponentManager : UserDataHolder, Disposable {
  val messageBus: MessageBus
  val isDisposed: Boolean
  fun <T> getService(serviceClass: Class<T>): T
  fun <T> getServiceIfCreated(serviceClass: Class<T>): T?
  /** Holds once this application or project has been disposed. */
  val disposed: com.intellij.openapi.util.Condition<*> get() = com.intellij.openapi.util.Condition<Any?> { isDisposed }
}

/** Shared body of the application and the project: a service store keyed by the interface. */
abstract class ServiceStore(private val registrations: () -> List<ServiceRegistration>, private val level: Service.Level) {
  private val services = ConcurrentHashMap<Class<*>, Any>()
  protected abstract val ownerProject: Project?
  /** The session (or other owner) that services of this store are created for. */
  protected open val owner: Any? get() = null

  @Suppress("UNCHECKED_CAST")
  fun <T> service(cls: Class<T>): T {
    services[cls]?.let { return it as T }
    synchronized(this) {
      services[cls]?.let { return it as T }
      val reg = registrations().lastOrNull { it.serviceInterface == cls.name }
      val impl = when {
        reg != null -> Instances.loadClass(reg.implementation)
        cls.isAnnotationPresent(Service::class.java) && levelMatches(cls) -> cls
        else -> return null as T
      }
      val instance = Instances.create(impl, ownerProject, owner)
      services[cls] = instance
      if (instance is PersistentStateComponent<*>) loadState(instance)
      return instance as T
    }
  }

  /**
   * Hands a component the state kept for it: for an XML state, the `<component name=..>` element (or the root)
   * of the project's `.idea/<storage>` file; then starts it.
   */
  @Suppress("UNCHECKED_CAST")
  private fun loadState(component: PersistentStateComponent<*>) {
    val state = component.javaClass.getAnnotation(State::class.java) ?: return
    val xmlState = component.javaClass.methods.any { it.name == "loadState" && it.parameterTypes.singleOrNull() == org.jdom.Element::class.java }
    val file = ownerProject?.basePath?.let { base -> state.storages.map { java.io.File(base, ".idea/" + it.value) }.firstOrNull { it.isFile } }
    val root = if (xmlState && file != null) org.jdom.input.SAXBuilder().build(file).rootElement else null
    val element = root?.getChildren("component")?.map { it as org.jdom.Element }?.firstOrNull { it.getAttributeValue("name") == state.name } ?: root
    if (element != null) (component as PersistentStateComponent<org.jdom.Element>).loadState(element) else component.noStateLoaded()
    component.initializeComponent()
  }

  private fun levelMatches(cls: Class<*>): Boolean {
    val levels = cls.getAnnotation(Service::class.java).value
    return levels.isEmpty() && level == Service.Level.APP || level in levels
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> ifCreated(cls: Class<T>): T? = services[cls] as T?

  fun created(): Collection<Any> = services.values
}

inline fun <reified T : Any> service(): T =
  com.intellij.openapi.application.ApplicationManager.getApplication().getService(T::class.java)
  ?: error("no service ${T::class.java.name}")

inline fun <reified T : Any> serviceOrNull(): T? =
  com.intellij.openapi.application.ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T = getService(T::class.java) ?: error("no service ${T::class.java.name}")

inline fun <reified T : Any> ComponentManager.serviceOrNull(): T? = getService(T::class.java)

suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = service()

suspend inline fun <reified T : Any> serviceAsync(): T = service()

/** The error of a service that is not registered. */
fun serviceNotFoundError(componentManager: ComponentManager, serviceClass: Class<*>): Throwable =
  IllegalStateException("Cannot find service ${serviceClass.name} in $componentManager")
