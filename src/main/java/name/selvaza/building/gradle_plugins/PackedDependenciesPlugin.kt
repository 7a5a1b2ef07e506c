/*
 * Adds a "packed" dependency configuration to any project that uses the java plugin, unless the
 * plugin is disabled for that project. After evaluation, if that configuration has any
 * dependencies, the plugin creates one task that generates sources and one that generates
 * resources. Both tasks receive the configuration. Their output directories are added to the main
 * source set. The compile and resource-processing tasks are then made to depend on them, so
 * generation always runs first.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.dsl.java
import name.selvaza.building.gradle_plugins.packed_dependencies.GeneratePackedDependenciesResourcesTask
import name.selvaza.building.gradle_plugins.packed_dependencies.GeneratePackedDependenciesSourcesTask
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.afterEvaluateOrdered
import name.selvaza.building.gradle_plugins.utils.configure
import name.selvaza.building.gradle_plugins.utils.get
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.utils.withPlugin

import org.gradle.api.Project
import org.gradle.api.tasks.AbstractCopyTask
import org.gradle.api.tasks.SourceSet.MAIN_SOURCE_SET_NAME

open class PackedDependenciesPlugin : ProjectPlugin() {

    override fun apply(project: Project) {
        // Returns before anything is registered, so a disabled project gets no configuration and
        // no tasks.
        if (isDisabledBy(project, SelvazaGradlePlugins.PackedDependenciesPluginDisabledID)) {
            return
        }

        project.withPlugin("java") {
            val mainSourceSet = project.java.sourceSets[MAIN_SOURCE_SET_NAME]

            val packedDepsConf = project.configurations.create(PACKED_DEPENDENCIES_CONFIGURATION_NAME) {
                it.description = "Dependencies that will be added as resources"
            }
            // Because compileOnly extends it, packed dependencies are on the main compile
            // classpath but are not added to the runtime configurations through this link.
            project.configurations[mainSourceSet.compileOnlyConfigurationName].extendsFrom(packedDepsConf)

            project.afterEvaluateOrdered {
                // The check runs after evaluation so that dependencies declared later in the build
                // script are counted; an empty configuration creates no tasks.
                if (packedDepsConf.allDependencies.isEmpty()) return@afterEvaluateOrdered

                val generateSourcesTask = project.tasks.create(GENERATE_PACKED_DEPENDENCIES_SOURCES_TASK_NAME, GeneratePackedDependenciesSourcesTask::class.java) {
                    it.packedDependenciesConfiguration = packedDepsConf
                }

                mainSourceSet.java.srcDir(generateSourcesTask.outputDir)

                // Kotlin and Java compilation both read the generated sources directory, so each
                // must wait for the generator.
                arrayOf(
                    "compileKotlin",
                    mainSourceSet.compileJavaTaskName
                ).forEach { taskName ->
                    project.tasks.configure(taskName) {
                        dependsOn(generateSourcesTask)
                    }
                }

                val generateResourcesTask = project.tasks.create(GENERATE_PACKED_DEPENDENCIES_RESOURCES_TASK_NAME, GeneratePackedDependenciesResourcesTask::class.java) {
                    it.packedDependenciesConfiguration = packedDepsConf
                }

                mainSourceSet.resources.srcDir(generateResourcesTask.outputDir)
                // Copies the generated resources and depends on their task, so processing never
                // sees a stale or missing directory.
                project.tasks[AbstractCopyTask::class.java].configure(mainSourceSet.processResourcesTaskName) {
                    from(generateResourcesTask.outputDir)
                    dependsOn(generateResourcesTask)
                }
            }
        }
    }


    companion object {
        const val PACKED_DEPENDENCIES_CONFIGURATION_NAME = "packed"

        const val GENERATE_PACKED_DEPENDENCIES_SOURCES_TASK_NAME = "generatePackedDependenciesSources"
        const val GENERATE_PACKED_DEPENDENCIES_RESOURCES_TASK_NAME = "generatePackedDependenciesResources"
    }

}
