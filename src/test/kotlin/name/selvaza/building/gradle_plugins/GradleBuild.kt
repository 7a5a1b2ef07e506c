package name.selvaza.building.gradle_plugins

import java.io.File
import java.nio.file.Files
import java.util.Properties
import java.util.zip.ZipFile
import org.gradle.testkit.runner.BuildResult
import org.gradle.testkit.runner.GradleRunner

/**
 * A build in a temporary directory, run by the Gradle installation at the gradle.home system property
 * with this project's classes and their libraries on the plugin classpath.
 */
class GradleBuild(buildScript: String, vararg files: Pair<String, String>) {

    val dir: File = Files.createTempDirectory("gradle-build").toFile()

    init {
        file("build.gradle", buildScript)
        file("settings.gradle", "")
        files.forEach { (path, text) -> file(path, text) }
    }

    fun file(path: String, text: String) = dir.resolve(path).apply { parentFile.mkdirs(); writeText(text.trimIndent()) }

    fun run(vararg arguments: String): BuildResult = runner(*arguments).build()

    fun fail(vararg arguments: String): BuildResult = runner(*arguments).buildAndFail()

    private fun runner(vararg arguments: String) = GradleRunner.create()
        .withGradleInstallation(gradleInstallation)
        .withProjectDir(dir)
        .withPluginClasspath(pluginClasspath)
        .withArguments(listOf("--stacktrace") + arguments)

    companion object {
        /**
         * Debian's Gradle finds its libraries in /usr/share/java, where the tooling API looks only in
         * lib/: this mirror of the installation links them in beside its own jars. It holds links to
         * files alone, so deleting it leaves the installation as it is.
         */
        private val gradleInstallation: File by lazy {
            val gradleHome = File(System.getProperty("gradle.home", "/usr/share/gradle")).canonicalFile
            val mirror = File("target/gradle-installation").absoluteFile.apply { deleteRecursively() }
            listOf("lib", "lib/plugins").forEach { dirName ->
                val dir = mirror.resolve(dirName).apply { mkdirs() }
                val jars = gradleHome.resolve(dirName).listFiles { file -> file.name.endsWith(".jar") }!!.map { it.canonicalFile }
                val libraries = jars.flatMap { jar ->
                    ZipFile(jar).use { zip ->
                        zip.entries().toList().filter { it.name.endsWith("-classpath.properties") }.flatMap { entry ->
                            Properties().apply { zip.getInputStream(entry).use(::load) }.getProperty("runtime", "").split(',')
                        }
                    }
                }.filter { it.isNotEmpty() }.map { File("/usr/share/java", it).canonicalFile }.filter { it.isFile }
                (jars + libraries).distinctBy { it.name }.forEach { Files.createSymbolicLink(dir.resolve(it.name).toPath(), it.toPath()) }
            }
            mirror
        }

        val pluginClasspath: List<File> = System.getProperty("java.class.path")
            .split(File.pathSeparator)
            .filter { it.isNotEmpty() && !it.startsWith("/usr/share/") && !it.contains("gradle-plugin") && !it.contains("test-classes") }
            .map(::File)

        /** The dependency line that puts the plugin classpath on a build script's classpath, for scripts that use its classes */
        val classpathDependency = "classpath files(${pluginClasspath.joinToString(", ") { "'${it.path}'" }})"
    }

}
