/*
 * Adds an "integration" source set, an integrationTest Test task and an allTests aggregate task to
 * a Java project. When jacoco is also applied, it adds a coverage report task and a coverage
 * verification task for the integration tests. All of this is set up in the block handed to
 * withPlugin for "java", because the source sets container used here is the java extension's. The
 * jacoco part nests inside that block so it can reuse the integration source set and test task
 * created just before it.
 */
package name.selvaza.building.gradle_plugins

import java.io.File

import name.selvaza.building.gradle_plugins.dsl.java
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.configure
import name.selvaza.building.gradle_plugins.utils.get
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.utils.withPlugin

import org.apache.commons.lang.StringUtils
import org.gradle.api.Project
import org.gradle.api.reporting.Report
import org.gradle.api.tasks.SourceSet
import org.gradle.api.tasks.testing.Test
import org.gradle.testing.jacoco.plugins.JacocoPluginExtension
import org.gradle.testing.jacoco.tasks.JacocoCoverageVerification
import org.gradle.testing.jacoco.tasks.JacocoReport
import org.gradle.testing.jacoco.tasks.JacocoReportBase

class IntegrationTestingPlugin : ProjectPlugin() {

    companion object {
        const val INTEGRATION_SOURCE_SET_NAME = "integration"
        const val INTEGRATION_TEST_TASK_NAME = "integrationTest"
        const val ALL_TESTS_TASK_NAME = "allTests"
    }


    override fun apply(project: Project) {
        // An early return leaves the project untouched: no source set, dependencies or tasks are
        // added.
        if (project.isDisabledBy(SelvazaGradlePlugins.IntegrationTestingPluginDisabledID)) return

        project.withPlugin("java") {
            // Source directories follow the set name, so with "integration" they are
            // src/integration/java and src/integration/resources.
            val integrationSourceSet: SourceSet = project.java.sourceSets.create(INTEGRATION_SOURCE_SET_NAME) { sourceSet ->
                sourceSet.java.srcDir(project.file("src/${sourceSet.name}/java"))
                sourceSet.resources.srcDir(project.file("src/${sourceSet.name}/resources"))
            }

            project.dependencies.apply {
                val mainSourceSet = project.java.sourceSets["main"]
                val testSourceSet = project.java.sourceSets["test"]
                // The whole test compile configuration and the main classes output are added, so
                // integration code compiles against everything unit tests see plus the production
                // classes.
                listOf(
                    project.configurations[testSourceSet.compileConfigurationName],
                    mainSourceSet.output
                ).forEach { add(integrationSourceSet.compileConfigurationName, it) }
                // The runtime side gets the test runtime configuration, so integration tests run
                // with the same runtime libraries as unit tests.
                listOf(
                    project.configurations[testSourceSet.runtimeConfigurationName]
                ).forEach { add(integrationSourceSet.runtimeConfigurationName, it) }
            }

            val integrationTestTask = project.tasks.create(INTEGRATION_TEST_TASK_NAME, Test::class.java) { task ->
                task.group = "verification"
                task.description = "Runs the integration tests"

                // These two settings point the task at the classes and runtime classpath of the
                // integration set rather than those of the unit tests.
                task.setTestClassesDirs(integrationSourceSet.output.classesDirs)
                task.classpath = integrationSourceSet.runtimeClasspath
            }

            // allTests has no action of its own and only depends on test and integrationTest, so
            // running it runs both; its group is copied from integrationTestTask, which is
            // "verification".
            project.tasks.create(ALL_TESTS_TASK_NAME) { task ->
                task.group = integrationTestTask.group
                task.description = "Runs all tests"

                task.dependsOn(project.tasks["test"])
                task.dependsOn(integrationTestTask)
            }

            project.withPlugin("jacoco") {
                // If the report task already exists, nothing below runs, so the report and
                // verification tasks are never created a second time under the same names.
                val reportTaskName = "jacoco${StringUtils.capitalize(integrationTestTask.name)}Report"
                if (project.tasks.findByName(reportTaskName) != null) return@withPlugin

                // Gradle's jacoco plugin has already added its extension to every Test task, this one too
                val jacocoPluginExtension = project.get(JacocoPluginExtension::class.java)

                // Both tasks below get the same setup, so report and verification read
                // integrationTest's execution data against the integration set's classes and
                // sources.
                val baseSetup: JacocoReportBase.() -> Unit = {
                    group = "verification"
                    executionData(integrationTestTask)
                    sourceSets(integrationSourceSet)
                }

                project.tasks.create(reportTaskName, JacocoReport::class.java) { task ->
                    task.description = "Generates code coverage report for the ${integrationTestTask.name} task."
                    task.baseSetup()

                    task.reports.configure {
                        // Directory reports get a folder named after the report, file reports a
                        // file named after the task; with reportsDir R, html goes to
                        // R/integrationTest/html and xml to
                        // R/integrationTest/jacocoIntegrationTestReport.xml.
                        if (Report.OutputType.DIRECTORY == it.outputType) {
                            // The provider reads reportsDir only when the destination is asked
                            // for, so a reportsDir set later on the extension is still used.
                            it.setDestination(project.provider {
                                File(jacocoPluginExtension.reportsDir, "${integrationTestTask.name}/${it.name}")
                            })

                        } else {
                            it.setDestination(project.provider {
                                File(jacocoPluginExtension.reportsDir, "${integrationTestTask.name}/${task.name}.${it.name}")
                            })
                        }
                    }
                }

                // The name follows the report task's pattern, giving
                // jacocoIntegrationTestCoverageVerification.
                project.tasks.create("jacoco${StringUtils.capitalize(integrationTestTask.name)}CoverageVerification", JacocoCoverageVerification::class.java) { task ->
                    task.description = "Verifies code coverage metrics based on specified rules for the ${integrationTestTask.name} task."
                    task.baseSetup()
                }

            }
        }
    }

}
