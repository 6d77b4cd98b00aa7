// Stand-in host: hands a registered solution-model listener its model, as the host does when the backend makes the solution, and prints what the listener set up on it; the backend then asks the endpoints finder what the run names.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.RdEndpointsFinder
import com.jetbrains.rd.ide.model.RdFindFrontendUrlPathReferencesRequest
import com.jetbrains.rd.ide.model.RdUrlPath
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

object SolutionListenerJob : JobKind(SolutionExtListener.EP_NAME.name, "solutionListener") {
  override fun id(reg: Registration): String = prefix + ":" + reg.implementation!!.substringAfterLast('.').replace('$', '.')

  override fun run(project: Project, reg: Registration): String {
    val listener = com.intellij.openapi.extensions.ExtensionInstances.instance(reg) as SolutionExtListener<*>
    val model = SolutionExtListener.notify(project, LifetimeDefinition(), listener) ?: return "no client session for ${project.name}"
    val out = StringBuilder("${reg.implementation!!.substringAfterLast('.').replace('$', '.')} got ${model.javaClass.simpleName}")
    for (field in model.javaClass.declaredFields) {
      field.isAccessible = true
      val member = field.get(model) ?: continue
      val line = when {
        member is RdCall<*, *> -> "call ${field.name}: " + (if (member.handler != null) "answered" else "not answered") +
                                  (if (member.requests.isEmpty()) "" else ", asked ${member.requests.size}x")
        member.javaClass.methods.any { it.name == "getValue" && it.parameterCount == 0 } ->
          "${field.name} = " + runCatching { member.javaClass.getMethod("getValue").invoke(member) }.getOrElse { "(not set)" }
        else -> continue
      }
      out.append("\n  ").append(line)
    }
    return out.toString() + ProjectModelJobs.rename(project, model) + (if (model is RdEndpointsFinder) findUsages(model) else "")
  }

  /** The backend asks for the frontend's usages of the URL path standin.urlPath=api/orders/{id} (unset: it does not ask). */
  private fun findUsages(model: RdEndpointsFinder): String {
    val path = System.getProperty("standin.urlPath") ?: return "\nthe backend asks nothing (standin.urlPath names a URL path to find the usages of)"
    val found = try {
      model.findFrontendUrlPathUsages.start(RdFindFrontendUrlPathReferencesRequest(RdUrlPath(path.split('/').filter { it.isNotEmpty() }))).future.get()
    } catch (e: Exception) {
      return "\nfindFrontendUrlPathUsages of '$path' failed: ${Instances.thrownBy(e).message}"
    }
    return "\nfindFrontendUrlPathUsages of '$path': ${found.size} references" +
           found.joinToString("") { "\n  project model item ${it.position.projectModelId} [${it.position.startOffset}, ${it.position.endOffset}) line ${it.lineNumber + 1}: ${it.lineText.trim()}" }
  }
}
