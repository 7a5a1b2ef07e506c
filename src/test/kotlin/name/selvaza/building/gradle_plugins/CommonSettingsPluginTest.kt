/*
 * Runs a two-project build with the common-settings plugin applied, and a `show` task prints the
 * subproject's group and version, the jar's file-order flag, the resource copy duplicates strategy
 * and the javaPackageName property. The first test checks the plugin's values. The second test
 * turns the plugin off through a command-line property and expects Gradle's defaults instead.
 */
package name.selvaza.building.gradle_plugins

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CommonSettingsPluginTest {

    private val build = GradleBuild(
        """
        plugins {
            id 'java'
            id 'name.selvaza.common-settings'
        }
        group = 'com.acme'
        version = '1.2'
        task show {
            doLast {
                println "sub=" + project(':sub').group + ':' + project(':sub').version
                println "reproducible=" + jar.reproducibleFileOrder
                println "duplicates=" + processResources.duplicatesStrategy
                println "javaPackageName=" + project.findProperty('javaPackageName')
            }
        }
        """,
        "settings.gradle" to "rootProject.name = 'root'\ninclude 'sub'",
        "sub/build.gradle" to ""
    )

    @Test
    fun `sets archive and copy settings and hands group and version to subprojects`() {
        val output = build.run("show").output
        assertTrue(output.contains("sub=com.acme:1.2"), output)
        assertTrue(output.contains("reproducible=true"), output)
        assertTrue(output.contains("duplicates=WARN"), output)
        // javaPackageName is expected to equal the root project name from settings.gradle, 'root'.
        assertTrue(output.contains("javaPackageName=root"), output)
    }

    @Test
    fun `the disabling property switches the plugin off`() {
        // The property name comes from the plugin's own constant, so a renamed property still
        // reaches the plugin.
        val output = build.run("show", "-P${SelvazaGradlePlugins.CommonSettingsPluginDisabledID}=true").output
        assertTrue(output.contains("reproducible=false"), output)
        // With the plugin off, the subproject keeps Gradle's defaults: its group falls back to the
        // root project's name and its version is unspecified.
        assertTrue(output.contains("sub=root:unspecified"), output)
    }

}
