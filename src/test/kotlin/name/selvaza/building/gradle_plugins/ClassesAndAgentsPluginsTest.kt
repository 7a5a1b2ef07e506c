/*
 * End-to-end checks of the relocation, packed dependencies, agent and artifacts cache cleaner
 * plugins, each running a Gradle build through GradleBuild and reading its output and files. One
 * direct check covers how artifacts treat missing entries. The library builds share a root project
 * app in group demo, so the expected package prefix is demo.app.
 */
package name.selvaza.building.gradle_plugins

import java.io.File
import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import name.selvaza.building.gradle_plugins.artifact.Artifact
import name.selvaza.building.gradle_plugins.artifact.ArtifactEntryNotFoundException
import name.selvaza.building.gradle_plugins.artifact.CachedArtifactsCollection
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ClassesAndAgentsPluginsTest {

    /**
     * runJar has only the built jar on its classpath, so every class Main reaches must be inside
     * app.jar. Each subproject has a used and an unused class, telling used-only copying from
     * copying everything. Util.hi names its own class and loader.
     */
    private fun libraryBuild(plugin: String, dependencies: String, mainClass: String, vararg files: Pair<String, String>) = GradleBuild(
        """
        plugins { id 'java'; id '$plugin' }
        group = 'demo'
        dependencies { $dependencies }
        task runJar(type: JavaExec) { dependsOn jar; classpath = files(jar.archivePath); main = '$mainClass' }
        """,
        "settings.gradle" to "rootProject.name = 'app'\ninclude 'lib', 'whole'",
        "lib/build.gradle" to "apply plugin: 'java'\ngroup = 'demo'",
        "lib/src/main/java/lib/Util.java" to "package lib; public class Util { public static String hi() { return \"hi from \" + Util.class.getName() + \" by \" + Util.class.getClassLoader().getClass().getSimpleName(); } }",
        "lib/src/main/java/lib/Unused.java" to "package lib; public class Unused {}",
        "whole/build.gradle" to "apply plugin: 'java'\ngroup = 'demo'",
        "whole/src/main/java/whole/Part.java" to "package whole; public class Part { public static String name() { return Part.class.getName(); } }",
        "whole/src/main/java/whole/Other.java" to "package whole; public class Other {}",
        *files
    )

    private fun jarEntries(build: GradleBuild) = ZipFile(build.dir.resolve("build/libs/app.jar")).use { jar -> jar.entries().toList().map { it.name } }

    @Test
    fun `ClassesRelocationPlugin moves the used classes, or all of them, under the project's package`() {
        // lib goes to relocateClasses, so only its used classes move; whole goes to
        // relocateAllClasses, so all of its classes move.
        val build = libraryBuild(
            "name.selvaza.classes-relocation",
            "relocateClasses project(':lib'); relocateAllClasses project(':whole')",
            "a.Main",
            "src/main/java/a/Main.java" to "package a; public class Main { public static void main(String[] args) { System.out.println(lib.Util.hi() + \" and \" + whole.Part.name()); } }"
        )
        val output = build.run("runJar").output
        // The relocated names carry the demo.app.internal._relocated prefix, and AppClassLoader
        // shows Util loaded from the jar by the application class loader.
        assertTrue(output.contains("hi from demo.app.internal._relocated.lib.Util by AppClassLoader and demo.app.internal._relocated.whole.Part"), output)
        val entries = jarEntries(build)
        // Other is never referenced yet present, because all of whole is relocated.
        assertTrue("demo/app/internal/_relocated/whole/Other.class" in entries, entries.toString())
        // Unused is absent because lib contributes only the classes Main uses.
        assertFalse("demo/app/internal/_relocated/lib/Unused.class" in entries, entries.toString())
        assertFalse(entries.any { it.startsWith("lib/") || it.startsWith("whole/") }, entries.toString())
    }

    @Test
    fun `PackedDependenciesPlugin packs the jars and generates their class loader`() {
        // Main sits in demo.app and uses PackedDependenciesClassLoader without an import, so the
        // generated loader must be in that same package.
        val build = libraryBuild(
            "name.selvaza.packed-dependencies",
            "packed project(':lib')",
            "demo.app.Main",
            "src/main/java/demo/app/Main.java" to """
                package demo.app;
                public class Main {
                    public static void main(String[] args) throws Exception {
                        ClassLoader loader = new PackedDependenciesClassLoader(Main.class.getClassLoader());
                        System.out.println(loader.loadClass("lib.Util").getMethod("hi").invoke(null));
                    }
                }
                """
        )
        val output = build.run("runJar").output
        // lib.Util keeps its own name and is loaded by the packed loader rather than relocated.
        assertTrue(output.contains("hi from lib.Util by PackedDependenciesClassLoader"), output)
        assertTrue("META-INF/packed-deps/demo.lib.jar" in jarEntries(build))
    }

    @Test
    fun `AgentPlugin adds the agents to forked JVMs, the testing agents to tests, and both to the start scripts`() {
        // show prints the test task's full JVM arguments so the assertions can read them from the
        // build output.
        val build = GradleBuild(
            """
            plugins { id 'java'; id 'application'; id 'name.selvaza.agent' }
            repositories { mavenCentral() }
            mainClassName = 'a.Main'
            dependencies {
                agent 'org.jacoco:org.jacoco.agent:0.8.16:runtime'
                testingAgent 'net.bytebuddy:byte-buddy-agent:1.18.17'
            }
            task show { doLast { println 'test=' + test.allJvmArgs } }
            """,
            "settings.gradle" to "rootProject.name = 'app'",
            "src/main/java/a/Main.java" to "package a; public class Main { public static void main(String[] args) { System.out.println(\"args=\" + java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments()); } }"
        )
        val output = build.run("run", "show", "installDist").output
        // Main prints its JVM input arguments on a line starting with args=, and single requires
        // exactly one such line.
        val runArguments = output.lines().single { it.startsWith("args=") }
        assertTrue(runArguments.contains("org.jacoco.agent-0.8.16-runtime.jar"), output)
        assertFalse(runArguments.contains("byte-buddy-agent"), output)
        val testArguments = output.lines().single { it.startsWith("test=") }
        assertTrue(testArguments.contains("org.jacoco.agent-0.8.16-runtime.jar") && testArguments.contains("byte-buddy-agent-1.18.17.jar"), output)
        assertTrue(build.dir.resolve("build/install/app/lib/org.jacoco.agent-0.8.16-runtime.jar").isFile)
        // In the Unix script the -javaagent argument follows the Java command directly; in the
        // Windows script it comes before DEFAULT_JVM_OPTS, both pointing under APP_HOME/lib.
        assertTrue(build.dir.resolve("build/install/app/bin/app").readText().contains("exec \"\$JAVACMD\" \"-javaagent:\$APP_HOME/lib/org.jacoco.agent-0.8.16-runtime.jar\""))
        assertTrue(build.dir.resolve("build/install/app/bin/app.bat").readText().contains("\"-javaagent:%APP_HOME%\\lib\\org.jacoco.agent-0.8.16-runtime.jar\" %DEFAULT_JVM_OPTS%"))
    }

    @Test
    fun `ArtifactsCacheCleanerPlugin drops the cached entries of what a task writes`() {
        // mustRunAfter puts before ahead of jar, so it reads the jar path while no file is there
        // and gets no entries. after reads that path once jar has written it, and sees entries
        // only if the cached empty Artifact was dropped.
        val output = GradleBuild(
            """
            buildscript { dependencies { ${GradleBuild.classpathDependency} } }
            import name.selvaza.building.gradle_plugins.artifact.ArtifactsCache
            apply plugin: 'java'
            apply plugin: 'name.selvaza.artifacts-cache-cleaner'
            task before { doLast { println 'before=' + ArtifactsCache.INSTANCE.get(jar.archivePath).entryNames } }
            jar.mustRunAfter before
            task after { dependsOn before, jar; doLast { println 'after=' + ArtifactsCache.INSTANCE.get(jar.archivePath).entryNames } }
            """,
            "src/main/java/a/A.java" to "package a; public class A {}"
        ).run("after").output
        assertTrue(output.contains("before=[]"), output)
        // Entry names are sorted, and META-INF/MANIFEST.MF comes before a/A.class because
        // uppercase M sorts before lowercase a.
        assertTrue(output.contains("after=[META-INF/MANIFEST.MF, a/A.class]"), output)
    }

    @Test
    fun `A missing artifact entry is an error, and a missing manifest no manifest`() {
        val jarFile = File.createTempFile("plain", ".jar").apply { deleteOnExit() }
        // A JarOutputStream built without a Manifest writes no manifest entry, leaving one entry,
        // a/A.class, holding a single byte.
        JarOutputStream(jarFile.outputStream()).use { it.putNextEntry(ZipEntry("a/A.class")); it.write(1) }
        val artifacts = CachedArtifactsCollection(listOf(jarFile))
        assertEquals(1, artifacts.openStream("a/A.class").use { it.readBytes() }.size)
        assertThrows(ArtifactEntryNotFoundException::class.java) { artifacts.openStream("a/B.class") }
        assertThrows(ArtifactEntryNotFoundException::class.java) { Artifact(jarFile).openStream("a/B.class") }
        assertNull(artifacts.readManifest())
        assertTrue(artifacts.manifestMainAttributes.isEmpty())
    }

}
