/*
 * Serves made-up modules from a file Maven repository inside the build directory, holding one
 * POM-only artifact per version plus the metadata listing all versions. DependencyUpdatesTask is
 * checked for reporting newer versions, skipping pre-releases and listing unresolved dependencies.
 * VersionSelectionsPlugin is checked for picking the JUnit platform version from a property or
 * from its built-in value, and for its help listing.
 */
package name.selvaza.building.gradle_plugins

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VersionSelectionsTest {

    /** A file Maven repository in the build's repo/ directory holding the versions of each module */
    private fun GradleBuild.repository(vararg modules: Pair<String, List<String>>) = modules.forEach { (module, versions) ->
        val (group, name) = module.split(':')
        // Dots in the group become directories, as in Maven layout: g goes to repo/g/lib.
        val dir = "repo/${group.replace('.', '/')}/$name"
        // Packaging pom means each version needs only its POM, with no jar.
        versions.forEach { file("$dir/$it/$name-$it.pom", "<project><modelVersion>4.0.0</modelVersion><groupId>$group</groupId><artifactId>$name</artifactId><version>$it</version><packaging>pom</packaging></project>") }
        // The metadata file lists every version, and it is what Gradle reads to learn which
        // versions exist.
        file("$dir/maven-metadata.xml", "<metadata><groupId>$group</groupId><artifactId>$name</artifactId><versioning><versions>${versions.joinToString("") { "<version>$it</version>" }}</versions></versioning></metadata>")
    }

    @Test
    fun `DependencyUpdatesTask reports newer versions but not rejected ones, and the unresolved dependencies`() {
        val build = GradleBuild(
            """
            buildscript { dependencies { ${GradleBuild.classpathDependency} } }
            apply plugin: 'java'
            repositories { maven { url file('repo') } }
            dependencies { compile 'g:lib:1.0'; compile 'g:beta:1.0'; compile 'g:missing:1.0' }
            task dependencyUpdates(type: name.selvaza.building.gradle_plugins.DependencyUpdatesTask)
            """
        )
        // The repository is written after the build object is made but before it runs, which is
        // when Gradle reads it.
        build.repository("g:lib" to listOf("1.0", "1.1", "1.2-rc1"), "g:beta" to listOf("1.0", "2.0-beta"))
        val output = build.run("dependencyUpdates").output
        // 1.2-rc1 is rejected as a pre-release, so the newest accepted version is 1.1.
        assertTrue(output.contains("New dependency version: g:lib: 1.0 -> 1.1\n"), output)
        // beta's only newer version is 2.0-beta, which is rejected, so beta gets no line at all.
        assertFalse(output.contains("g:beta: 1.0 ->"), output)
        // g:missing is not in the repository, so it is reported as unresolved.
        assertTrue(output.contains("Dependency not resolved: g:missing:1.0\n"), output)
    }

    @Test
    fun `VersionSelectionsPlugin gives JUnit platform modules the version of the property, else the built-in one`() {
        val build = GradleBuild(
            """
            plugins { id 'java'; id 'name.selvaza.version-selections' }
            repositories { maven { url file('repo') } }
            dependencies { compile 'org.junit.platform:junit-platform-commons' }
            task show { doLast { println 'versions=' + configurations.compile.resolvedConfiguration.firstLevelModuleDependencies*.moduleVersion } }
            """
        )
        build.repository("org.junit.platform:junit-platform-commons" to listOf("1.2.0", "1.3.0"))
        // Without the property, the built-in 1.2.0 is chosen even though 1.3.0 is in the
        // repository.
        assertTrue(build.run("show").output.contains("versions=[1.2.0]"))
        // The project property junit-platform.version overrides the built-in version.
        assertTrue(build.run("show", "-Pjunit-platform.version=1.3.0").output.contains("versions=[1.3.0]"))
    }

    @Test
    fun `VersionSelectionsPlugin help task lists the selectors`() {
        val output = GradleBuild("plugins { id 'name.selvaza.version-selections' }").run("versionSelectionsPluginHelp").output
        // Each selector is listed as a module pattern, the property it reads, and the fallback
        // version.
        assertTrue(output.contains("  * org.junit.platform:*: version from property junit-platform.version, else 1.2.0"), output)
    }

}
