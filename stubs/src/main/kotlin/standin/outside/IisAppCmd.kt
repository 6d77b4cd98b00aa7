// Stand-in for appcmd, IIS's command-line tool (IIS is an outside server that only Windows has): its sites and applications are lines of a file beside the bundled folder, which `list app`, `add app` and `delete app` read and change.
package standin.outside

import java.io.File
import kotlin.system.exitProcess

/**
 * A new IIS has the site "Default Web Site" with its root application; an application added to a site is served by the pool
 * DefaultAppPool. `list app [<site><path>] [/text:applicationPool]` prints the applications (or only their pools), `add app
 * /site.name:<site> /path:<path> /physicalPath:<folder>` adds one, `delete app <site><path>` removes one; an error is printed as
 * appcmd prints it, with a non-zero exit code.
 */
object IisAppCmd {
  private class App(val site: String, val path: String, val physicalPath: String, val pool: String) {
    val id get() = site + path
  }

  private val config: File by lazy { standin.OutsidePrograms.folder.resolveSibling("iis/applicationHost.txt") }

  private fun read(): List<App> =
    if (!config.isFile) listOf(App("Default Web Site", "/", "%SystemDrive%\\inetpub\\wwwroot", "DefaultAppPool"))
    else config.readLines().filter { it.isNotBlank() }.map { it.split('\t').let { f -> App(f[0], f[1], f[2], f[3]) } }

  private fun write(apps: List<App>) {
    config.parentFile.mkdirs()
    config.writeText(apps.joinToString("") { "${it.site}\t${it.path}\t${it.physicalPath}\t${it.pool}\n" })
  }

  @JvmStatic
  fun main(args: Array<String>) {
    val options = args.filter { it.startsWith("/") }.associate { it.removePrefix("/").substringBefore(':') to it.substringAfter(':', "") }
    val words = args.filterNot { it.startsWith("/") }
    val apps = read()
    val id = words.getOrNull(2)
    when (words.take(2).joinToString(" ")) {
      "list app" -> apps.filter { id == null || it.id == id }
        .forEach { println(if (options["text"] == "applicationPool") it.pool else "APP \"${it.id}\" (applicationPool:${it.pool})") }
      "add app" -> {
        val site = options["site.name"] ?: fail("Missing the site: /site.name:<site>")
        val path = options["path"] ?: fail("Missing the application's path: /path:<path>")
        if (apps.none { it.site == site }) fail("Cannot find SITE object with identifier \"$site\"")
        if (apps.any { it.id == site + path }) fail("Failed to add duplicate collection element \"$site$path\"")
        write(apps + App(site, path, options["physicalPath"].orEmpty(), "DefaultAppPool"))
        println("APP object \"$site$path\" added\nVDIR object \"$site$path/\" added")
      }
      "delete app" -> {
        val app = apps.firstOrNull { it.id == id } ?: fail("Cannot find APP object with identifier \"$id\"")
        write(apps - app)
        println("APP object \"$id\" deleted")
      }
      else -> fail("Unknown command: ${args.joinToString(" ")}")
    }
  }

  private fun fail(message: String): Nothing {
    println("ERROR ( message:$message. )")
    exitProcess(1)
  }
}
