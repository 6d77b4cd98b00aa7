// Stand-in host: plays a unit-test session of the backend and its tool window (neither in the tree): builds the session's tree descriptor, lets the backend send the session's tests and prints the tree and what the frontend asked for.
package standin

import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rider.model.RdUnitTestEmptyReason
import com.jetbrains.rider.model.RdUnitTestNodeDescriptorBase
import com.jetbrains.rider.model.RdUnitTestTreeDescriptor
import com.jetbrains.rider.model.RdUnitTestTreeNode
import com.jetbrains.rider.model.RdUnitTestDebuggerSessionBase
import com.jetbrains.rider.model.RdUnitTestDebuggerSessionStartDescriptor
import kotlinx.coroutines.runBlocking
import kotlin.reflect.full.callSuspend

/**
 * The session's tests are the setting standin.unitTests: paths such as `Tests/CalcTests/Adds` separated by `,`, each part a node;
 * with none the backend says the solution is not built when no project of the folder has its assembly in its bin folder (it finds tests
 * in built assemblies only), else that the solution has no tests.
 */
object UnitTestTreeJob {
  private const val DESCRIPTOR = "com.jetbrains.rider.unitTesting.trees.RiderUnitTestTreeDescriptor"

  fun jobs(): List<Job> {
    if (PartClasses.load(DESCRIPTOR) == null) return emptyList()
    return listOf(Job("unitTestTree:RiderUnitTestTreeDescriptor", "003_com") { project -> run(project) })
  }

  /**
   * The backend asks to debug the tests: it names the test runner it starts (the setting standin.unitTests.runner); the frontend
   * makes the debug state for it, which the .NET debug runner starts under the debugger worker.
   */
  private fun debug(project: Project, lifetime: LifetimeDefinition): String {
    val runner = System.getProperty("standin.unitTests.runner") ?: return ""
    val session = RdUnitTestDebuggerSessionBase(RdUnitTestDebuggerSessionStartDescriptor(runner, "", project.basePath!!, emptyList()))
    val runtimes = project.getService(Instances.loadClass("com.jetbrains.rider.runtime.RiderDotNetActiveRuntimeHost"))
    val configuration = Instances.loadClass("com.jetbrains.rider.run.configurations.unitTesting.RiderUnitTestDebugBackendConfiguration").constructors.single()
      .newInstance(project, session, lifetime.lifetime, runtimes)
    val executor = com.intellij.execution.executors.DefaultDebugExecutor.getDebugExecutorInstance()
    val profile = object : com.intellij.execution.configurations.RunProfile {
      override fun getState(executor: com.intellij.execution.Executor, environment: com.intellij.execution.runners.ExecutionEnvironment) = null
      override fun getName() = "Unit tests"
    }
    val environment = com.intellij.execution.runners.ExecutionEnvironment(profile, executor, project, null)
    return "\ndebugging the tests with $runner: " + try {
      val state = runBlocking { configuration::class.members.first { it.name == "getState" }.callSuspend(configuration, environment) }
      "made ${state?.javaClass?.simpleName ?: "no state"}"
    } catch (e: Throwable) {
      val cause = (e as? java.lang.reflect.InvocationTargetException)?.targetException ?: e
      "no debug state: ${cause.message ?: cause.javaClass.simpleName}"
    }
  }

  /** Whether a project of the folder has been built: its assembly (<name>.dll or .exe) lies in its bin folder. */
  private fun built(project: Project): Boolean = BackendSolution.projectFiles(java.io.File(project.basePath!!)).any { file ->
    val assembly = Regex("<AssemblyName>\\s*([^<]*?)\\s*</AssemblyName>").find(file.readText())?.groupValues?.get(1) ?: file.nameWithoutExtension
    file.resolveSibling("bin").walk().any { it.isFile && (it.name == "$assembly.dll" || it.name == "$assembly.exe") }
  }

  private fun run(project: Project): String {
    val model = RdUnitTestTreeDescriptor()
    val lifetime = LifetimeDefinition()
    val asked = ArrayList<Int?>()
    model.expand.advise(lifetime) { asked += it }
    try {
      val descriptor = Instances.loadClass(DESCRIPTOR).getConstructor(Lifetime::class.java, Project::class.java, RdUnitTestTreeDescriptor::class.java)
        .newInstance(lifetime.lifetime, project, model)
      val manager = project.getService(Instances.loadClass("com.jetbrains.rider.unitTesting.RiderUnitTestToolWindowManager"))
      manager.javaClass.methods.first { it.name == "selectDescriptor" }.invoke(manager, descriptor)
      val paths = System.getProperty("standin.unitTests").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
      if (!model.readyToReceive.value) return "the tree descriptor is not ready to receive nodes"
      val ids = LinkedHashMap<String, Int>()
      val tests = HashMap<String, Int>()
      for (path in paths) {
        val parts = path.split('/')
        for (i in parts.indices) tests.merge(parts.subList(0, i + 1).joinToString("/"), 1, Int::plus)
      }
      for (path in paths) {
        val parts = path.split('/')
        for (i in parts.indices) {
          val key = parts.subList(0, i + 1).joinToString("/")
          if (key in ids) continue
          ids[key] = ids.size + 1
          val parent = if (i == 0) null else ids[parts.subList(0, i).joinToString("/")]
          model.addOrUpdateItem.fire(RdUnitTestTreeNode(ids[key]!!, parent, RdUnitTestNodeDescriptorBase(parts[i], i < parts.size - 1, tests[key]!!)))
        }
      }
      if (paths.isEmpty()) model.emptyReason.set(if (built(project)) RdUnitTestEmptyReason.NoTestsInSolution else RdUnitTestEmptyReason.SolutionIsNotBuilt)
      ids.filterKeys { it !in paths }.values.forEach { descriptor.javaClass.getMethod("expand", Integer::class.java).invoke(descriptor, it) }
      javax.swing.SwingUtilities.invokeAndWait { }
      val tree = descriptor.javaClass.getMethod("getTree").invoke(descriptor) as javax.swing.JComponent
      val empty = tree.javaClass.getMethod("getEmptyText").invoke(tree)
      val emptyText = empty.javaClass.getMethod("getText").invoke(empty)
      val links = (empty.javaClass.getMethod("getSecondaryFragments").invoke(empty) as List<*>).joinToString { it!!.javaClass.getMethod("getText").invoke(it).toString() }
      return "unit-test tree of ${paths.size} test(s), ${descriptor.javaClass.getMethod("getTotalTestCount").invoke(descriptor)} counted:\n" +
             descriptor.javaClass.getMethod("dump").invoke(descriptor).toString().trimEnd().ifEmpty { "(no nodes) '$emptyText' $links" } +
             "\nthe frontend asked the backend to expand: ${asked.ifEmpty { "nothing" }}" + debug(project, lifetime)
    } finally {
      lifetime.terminate()
    }
  }
}
