/*
 * When the JUnit Platform Gradle plugin is applied and this plugin is not disabled for the
 * project, it turns on JUnit Jupiter extension autodetection. Inside a second withPlugin callback
 * for jacoco, it attaches JaCoCo to each JUnit Platform test task that lacks it. It also creates a
 * coverage report task and a coverage verification task for each such test task. Both new tasks
 * share one setup helper, so they read the same execution data and main source set.
 */
package name.selvaza.building.gradle_plugins

import java.io.File

import name.selvaza.building.gradle_plugins.dsl.java
import name.selvaza.building.gradle_plugins.dsl.junitPlatformTestTasks
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.configure
import name.selvaza.building.gradle_plugins.utils.contains
import name.selvaza.building.gradle_plugins.utils.get
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.utils.withPlugin

import org.apache.commons.lang.StringUtils
import org.gradle.api.Project
import org.gradle.api.plugins.JavaBasePlugin
import org.gradle.api.reporting.Report
import org.gradle.api.tasks.JavaExec
import org.gradle.api.tasks.testing.Test
import org.gradle.testing.jacoco.plugins.JacocoPluginExtension
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension
import org.gradle.testing.jacoco.tasks.JacocoCoverageVerification
import org.gradle.testing.jacoco.tasks.JacocoReport
import org.gradle.testing.jacoco.tasks.JacocoReportBase
import org.junit.platform.gradle.plugin.JUnitPlatformExtension

open class JUnitPlatformSettingsPlugin : ProjectPlugin() {
    override fun apply(project: Project) {
        // Returning here leaves the project untouched, so neither the Jupiter setting nor any
        // JaCoCo tasks get added.
        if (project.isDisabledBy(SelvazaGradlePlugins.JUnitPlatformSettingsPluginDisabledID)) return

        project.withPlugin("org.junit.platform.gradle.plugin") {
            val jUnitPlatformExtension = project.get<JUnitPlatformExtension>()
            // Lets Jupiter load extensions registered through Java's ServiceLoader instead of
            // requiring explicit registration.
            jUnitPlatformExtension.configurationParameter("junit.jupiter.extensions.autodetection.enabled", "true")

            project.withPlugin("jacoco") {
                project.tasks.junitPlatformTestTasks.configure { testTask ->
                    if (testTask.extensions.contains(JacocoTaskExtension::class.java)) {
                        // Skipping tasks that already have JaCoCo avoids applying it twice and
                        // avoids a second tasks.create with an existing name, which Gradle
                        // rejects.
                        return@configure
                    }

                    // Each branch smart-casts the task so applyTo's type bound is met; any other
                    // task type gets no coverage tasks at all.
                    when (testTask) {
                        is JavaExec -> project.get<JacocoPluginExtension>().applyTo(testTask)
                        is Test -> project.get<JacocoPluginExtension>().applyTo(testTask)
                        else -> return@configure
                    }

                    // Puts the task in the verification group, reads execution data produced by
                    // the test task and takes classes and sources from the main source set.
                    fun JacocoReportBase.baseSetup() {
                        group = JavaBasePlugin.VERIFICATION_GROUP
                        executionData(testTask)
                        sourceSets(project.java.sourceSets["main"])
                    }

                    // For a test task named junitPlatformTest this yields
                    // jacocoJunitPlatformTestReport.
                    project.tasks.create("jacoco${StringUtils.capitalize(testTask.name)}Report", JacocoReport::class.java) { task ->
                        task.description = "Generates code coverage report for the ${testTask.name} task."
                        task.baseSetup()

                        // Without a junitPlatform.reportsDir, reports go under the jacoco reports dir
                        fun reportsDir(): File = jUnitPlatformExtension.reportsDir ?: project.get<JacocoPluginExtension>().reportsDir

                        task.reports.configure {
                            // Directory reports get their own folder, file reports are prefixed with the task name
                            if (Report.OutputType.DIRECTORY == it.outputType) {
                                // The provider defers reading reportsDir until the destination is
                                // resolved, so a later junitPlatform.reportsDir setting still
                                // applies; an html report lands in
                                // reportsDir/junitPlatformTest/html.
                                it.setDestination(project.provider {
                                    File(reportsDir(), "${testTask.name}/${it.name}")
                                })

                            } else {
                                it.setDestination(project.provider {
                                    // An xml report becomes
                                    // reportsDir/junitPlatformTest/jacocoJunitPlatformTestReport.xml.
                                    File(reportsDir(), "${testTask.name}/${task.name}.${it.name}")
                                })
                            }
                        }
                    }

                    project.tasks.create("jacoco${StringUtils.capitalize(testTask.name)}CoverageVerification", JacocoCoverageVerification::class.java) { task ->
                        task.description = "Verifies code coverage metrics based on specified rules for the ${testTask.name} task."
                        // Only the shared setup is applied, so no coverage rules are defined here.
                        task.baseSetup()
                    }
                }
            }
        }
    }
}
