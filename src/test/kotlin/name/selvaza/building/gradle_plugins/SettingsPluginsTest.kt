/*
 * Drives many small plugins through throwaway builds, each checking a visible effect such as
 * printed task settings, jar entries, files on disk or process output. javaBuild gives a Java
 * build with mavenCentral and one Greeter class, and the other tests write their own scripts. The
 * signing test creates a real GnuPG key in a temporary directory and passes its ID and keyring
 * file to the build through gradle.properties.
 */
package name.selvaza.building.gradle_plugins

import java.util.zip.ZipFile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SettingsPluginsTest {

    /**
     * `plugins` is spliced as raw lines after `id 'java'` inside the plugins block, so callers
     * pass indented `id '…'` lines. `script` follows the repositories line.
     */
    private fun javaBuild(plugins: String, script: String = "", vararg files: Pair<String, String>) = GradleBuild(
        "plugins {\n    id 'java'\n$plugins\n}\nrepositories { mavenCentral() }\n$script",
        "src/main/java/a/Greeter.java" to "package a; public class Greeter { public String greet() { return \"hi\"; } }",
        *files
    )

    @Test
    fun `AptPlugin creates apt configurations and passes processor options to javac`() {
        // The proc subproject holds an annotation processor registered through META-INF/services
        // that writes a.Generated in its first round. User.java refers to Generated, so
        // compileJava succeeds only if the processor ran from the apt configuration.
        val output = javaBuild(
            "    id 'name.selvaza.apt'",
            """
            aptOptions.processorArgs = [mode: 'fast']
            dependencies { apt project(':proc') }
            task show { doLast {
                println "args=" + compileJava.options.compilerArgs; println "apt=" + configurations.apt.name
                println "processorPath=" + compileJava.options.annotationProcessorPath.files*.name
            } }
            """,
            "settings.gradle" to "rootProject.name = 'main'\ninclude 'proc'",
            "proc/build.gradle" to "apply plugin: 'java'",
            "proc/src/main/resources/META-INF/services/javax.annotation.processing.Processor" to "p.Gen",
            "proc/src/main/java/p/Gen.java" to """
            package p;
            import javax.annotation.processing.*;
            @SupportedAnnotationTypes("*")
            public class Gen extends AbstractProcessor {
                public boolean process(java.util.Set<? extends javax.lang.model.element.TypeElement> types, RoundEnvironment round) {
                    if (round.processingOver()) return false;
                    try (java.io.Writer writer = processingEnv.getFiler().createSourceFile("a.Generated").openWriter()) {
                        writer.write("package a; public class Generated {}");
                    } catch (java.io.IOException e) { }
                    return false;
                }
            }
            """,
            "src/main/java/a/User.java" to "package a; public class User { Generated generated; }"
        ).run("show", "compileJava").output
        // The processorArgs entry mode: 'fast' becomes the javac option -Amode=fast.
        assertTrue(output.contains("-Amode=fast"), output)
        // The generated-sources directory under generated/apt/main appears among the printed
        // compiler settings.
        assertTrue(output.contains("generated/apt/main"), output)
        assertTrue(output.contains("apt=apt"), output)
        // Only proc's jar is on the processor path; it is named proc.jar after the subproject.
        assertTrue(output.contains("processorPath=[proc.jar]"), output)
    }

    @Test
    fun `MergeJavaServicesPlugin writes one merged services file into the jar`() {
        // The same service file exists twice: once in resources with a.First, and once in an extra
        // output directory with a.Second plus a trailing comment and a repeated a.First.
        val build = javaBuild(
            "    id 'name.selvaza.merge-java-services'",
            "sourceSets.main.output.dir('extra')",
            "src/main/resources/META-INF/services/a.Service" to "a.First\n",
            "extra/META-INF/services/a.Service" to "a.Second # comment\na.First\n"
        )
        build.run("jar")
        // With an empty settings.gradle, the project and so the jar take the temporary directory's
        // name.
        ZipFile(build.dir.resolve("build/libs/${build.dir.name}.jar")).use { jar ->
            val entries = jar.entries().toList().filter { it.name == "META-INF/services/a.Service" }
            assertEquals(1, entries.size)
            // Merging keeps first-seen order and drops the comment and the duplicate: a.First from
            // resources, then a.Second, while the second a.First is skipped.
            assertEquals("a.First\na.Second\n", jar.getInputStream(entries.single()).reader().readText())
        }
    }

    @Test
    fun `FlattenJavaProjectPlugin puts the subprojects' classes and services into the project's jar`() {
        // The root script applies only the flatten plugin. The subproject contributes a class and
        // a service entry for the same service interface as the root.
        val build = GradleBuild(
            "plugins { id 'name.selvaza.flatten-java-project' }",
            "settings.gradle" to "rootProject.name = 'flat'\ninclude 'sub'",
            "src/main/resources/META-INF/services/java.lang.Runnable" to "a.Root\n",
            "sub/build.gradle" to "apply plugin: 'java'",
            "sub/src/main/java/b/Part.java" to "package b; public class Part {}",
            "sub/src/main/resources/META-INF/services/java.lang.Runnable" to "b.Part\n"
        )
        build.run("jar")
        ZipFile(build.dir.resolve("build/libs/flat.jar")).use { jar ->
            assertTrue(jar.getEntry("b/Part.class") != null)
            val services = jar.entries().toList().filter { it.name == "META-INF/services/java.lang.Runnable" }
            assertEquals(1, services.size)
            // The root's entry comes first, then the subproject's, in a single services file.
            assertEquals("a.Root\nb.Part\n", jar.getInputStream(services.single()).reader().readText())
        }
    }

    @Test
    fun `GroovySettingsPlugin sets the groovy compile options`() {
        val output = GradleBuild(
            """
            plugins { id 'groovy'; id 'name.selvaza.groovy-settings' }
            task show { doLast { println "groovy=" + compileGroovy.options.encoding + ':' + compileGroovy.options.debugOptions.debugLevel + ':' + compileGroovy.options.deprecation } }
            """
        ).run("show").output
        // Expects UTF-8 encoding, debug level source,lines,vars and deprecation warnings on.
        assertTrue(output.contains("groovy=UTF-8:source,lines,vars:true"), output)
    }

    @Test
    fun `IdeaSettingsPlugin asks the idea module for sources and javadoc`() {
        // JUnit 4.12 gives the module a library that has a javadoc artifact on Maven Central.
        val build = javaBuild(
            "    id 'idea'\n    id 'name.selvaza.idea-settings'",
            "dependencies { compile 'junit:junit:4.12' }"
        )
        build.run("idea")
        val iml = build.dir.resolve("${build.dir.name}.iml").readText()
        // The .iml referring to the javadoc jar shows the module was asked to download javadoc.
        assertTrue(iml.contains("junit-4.12-javadoc.jar"), iml)
    }

    @Test
    fun `IdeaExternalAnnotationsPlugin adds annotations roots to libraries without them`() {
        // A pre-written IDEA library file with no ANNOTATIONS element.
        val build = GradleBuild(
            "plugins { id 'name.selvaza.idea-external-annotations' }",
            ".idea/libraries/lib.xml" to "<component name=\"libraryTable\"><library name=\"lib\"><CLASSES/></library></component>"
        )
        // Running help, which only configures the build, is enough for the plugin to rewrite the
        // library file.
        build.run("help")
        val library = build.dir.resolve(".idea/libraries/lib.xml").readText()
        assertTrue(library.contains("<ANNOTATIONS>"), library)
        // The escaped dollars give IDEA's literal $USER_HOME$ macro in the expected path.
        assertTrue(library.contains("file://\$USER_HOME\$/idea-external-annotations"), library)
    }

    @Test
    fun `IntegrationTestingPlugin runs the tests of the integration source set and reports their coverage`() {
        // GreeterIT uses Greeter from main and JUnit from testCompile, so it compiles only if the
        // integration source set sees both.
        val build = javaBuild(
            "    id 'jacoco'\n    id 'name.selvaza.integration-testing'",
            "jacoco.toolVersion = '0.8.16'\ndependencies { testCompile 'junit:junit:4.12' }",
            "src/integration/java/a/GreeterIT.java" to """
                package a;
                public class GreeterIT {
                    @org.junit.Test public void greets() { org.junit.Assert.assertEquals("hi", new Greeter().greet()); }
                }
            """
        )
        val output = build.run("allTests", "jacocoIntegrationTestReport").output
        // allTests must pull in integrationTest for this task to appear.
        assertTrue(output.contains(":integrationTest"), output)
        // The result file shows GreeterIT was actually run, not just compiled.
        assertTrue(build.dir.resolve("build/test-results/integrationTest/TEST-a.GreeterIT.xml").isFile)
        assertTrue(build.dir.resolve("build/reports/jacoco/integrationTest/html/index.html").isFile, output)
    }

    @Test
    fun `JUnitPlatformSettingsPlugin turns on extension autodetection and reports coverage under the build directory`() {
        // The plugin's classes must see the JUnit platform plugin's: both come from the buildscript classpath
        val build = GradleBuild(
            """
            buildscript {
                repositories { mavenCentral() }
                dependencies {
                    classpath 'org.junit.platform:junit-platform-gradle-plugin:1.2.0'
                    ${GradleBuild.classpathDependency}
                }
            }
            apply plugin: 'java'
            apply plugin: 'jacoco'
            apply plugin: 'org.junit.platform.gradle.plugin'
            apply plugin: 'name.selvaza.junit-platform-settings'
            repositories { mavenCentral() }
            jacoco.toolVersion = '0.8.16'
            dependencies { testCompile 'org.junit.jupiter:junit-jupiter-api:5.2.0'; testRuntime 'org.junit.jupiter:junit-jupiter-engine:5.2.0' }
            task show { doLast { println 'params=' + junitPlatform.configurationParameters } }
            """,
            "src/test/java/a/ATest.java" to "package a; public class ATest { @org.junit.jupiter.api.Test void passes() { } }"
        )
        val output = build.run("show", "junitPlatformTest", "jacocoJunitPlatformTestReport").output
        // The map of configuration parameters is printed, and must hold exactly the autodetection
        // flag set to true.
        assertTrue(output.contains("params=[junit.jupiter.extensions.autodetection.enabled:true]"), output)
        // The coverage report lands under build/reports/jacoco/junitPlatformTest.
        assertTrue(build.dir.resolve("build/reports/jacoco/junitPlatformTest/html/index.html").isFile, output)
    }

    @Test
    fun `SimpleBuildCachePlugin keeps only the cache directory of its version`() {
        // A file under build-cache/1 stands for a cache left by an older version.
        val build = GradleBuild(
            "plugins { id 'name.selvaza.simple-build-cache' }\nsimpleBuildCache.version = '2'",
            "build-cache/1/old" to "stale"
        )
        build.run("help")
        assertTrue(build.dir.resolve("build-cache/2").isDirectory)
        // The directory of any other version is deleted, not just kept aside.
        assertFalse(build.dir.resolve("build-cache/1").exists())
        // A version that URI encoding changes keeps its encoded directory
        build.file("build.gradle", "plugins { id 'name.selvaza.simple-build-cache' }\nsimpleBuildCache.version = '3+b'")
        build.run("help")
        // '+' is percent-encoded as %2B, so version 3+b uses directory 3%2Bb.
        assertTrue(build.dir.resolve("build-cache/3%2Bb").isDirectory)
        // Switching versions again removes the previous version's directory, 2.
        assertFalse(build.dir.resolve("build-cache/2").exists())
    }

    @Test
    fun `SigningSettingsPlugin signs the archives with the user's key`() {
        // The GnuPG home is a fresh temporary directory, so the user's own keys are neither read
        // nor changed.
        val gnupgHome = build("gnupg")
        // Batch mode with loopback pinentry and a fixed passphrase keeps gpg from prompting. The
        // merged output is drained before waitFor so a full pipe cannot block the process, and
        // each call must exit with 0.
        fun gpg(vararg arguments: String) = ProcessBuilder(listOf("gpg", "--homedir", gnupgHome.path, "--batch", "--pinentry-mode", "loopback", "--passphrase", "secret") + arguments)
            .redirectErrorStream(true).start().apply { inputStream.readBytes(); assertEquals(0, waitFor()) }
        // An RSA 2048 key that can only sign and never expires.
        gpg("--quick-gen-key", "Tester <tester@example.com>", "rsa2048", "sign", "never")
        // The secret keys are exported to secring.gpg, the file that signing.secretKeyRingFile
        // points to.
        gpg("--output", gnupgHome.resolve("secring.gpg").path, "--export-secret-keys")
        // In colon format, field 5 of the pub: line is the long key ID, and its last 8 hex digits
        // are the short ID given as signing.keyId.
        val keyId = ProcessBuilder("gpg", "--homedir", gnupgHome.path, "--list-keys", "--with-colons").start()
            .inputStream.reader().readLines().first { it.startsWith("pub:") }.split(':')[4].takeLast(8)
        val build = javaBuild(
            "    id 'signing'\n    id 'name.selvaza.signing-settings'",
            "",
            "gradle.properties" to "signing.keyId=$keyId\nsigning.password=secret\nsigning.secretKeyRingFile=${gnupgHome.resolve("secring.gpg").path}"
        )
        build.run("signArchives")
        // Signing the archives leaves a .asc signature beside the jar.
        assertTrue(build.dir.resolve("build/libs/${build.dir.name}.jar.asc").isFile)
    }

    @Test
    fun `SigningSettingsPlugin without a user key looks for the bundled key and fails`() {
        // With no signing properties, the plugin falls back to a bundled key resource. Its absence
        // fails the build even for help.
        val output = javaBuild("    id 'signing'\n    id 'name.selvaza.signing-settings'").fail("help").output
        assertTrue(output.contains("name.selvaza.gradle-plugins.private.gpg - resource not found"), output)
    }

    /**
     * Creates a plain temporary directory, not a GradleBuild.
     */
    private fun build(name: String) = kotlin.io.path.createTempDirectory(name).toFile()

}
