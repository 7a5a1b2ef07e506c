/*
 * Copies each resolved artifact of a configuration into a generated resources directory, filing
 * every file under the resource path that PackedDependencyInfo computes for it.
 */
package name.selvaza.building.gradle_plugins.packed_dependencies

import java.io.File

import name.selvaza.building.gradle_plugins.dsl.createParentDirectories
import name.selvaza.building.gradle_plugins.dsl.forceDelete

import org.gradle.api.DefaultTask
import org.gradle.api.artifacts.Configuration
import org.gradle.api.tasks.CacheableTask
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction

@CacheableTask
open class GeneratePackedDependenciesResourcesTask : DefaultTask() {

    /**
     * Read by both onlyIf and the action. As a lateinit property, it must be assigned before the
     * task runs, or access throws.
     */
    @get:InputFiles
    lateinit var packedDependenciesConfiguration: Configuration

    @get:OutputDirectory
    val outputDir: File by lazy { project.buildDir.resolve("generated/packed-deps-resources") }

    @TaskAction
    protected fun generateResources() {
        outputDir.forceDelete()

        // Names are deduplicated by resource name, so no two artifacts in one run copy to the same
        // target.
        packedDependenciesConfiguration.createPackedDependencyInfos(project).forEach { info ->
            val targetFile = info.resourceName
                .let { outputDir.resolve(it) }
                .createParentDirectories()

            // copyTo runs without overwrite, so it throws if the target file already exists.
            info.artifactFile.copyTo(targetFile)
        }

        didWork = true
    }


    init {
        description = "Generate packed dependencies resources"

        // Skips the task when the configuration declares no dependencies at all.
        onlyIf { !packedDependenciesConfiguration.allDependencies.isEmpty() }
    }

}
