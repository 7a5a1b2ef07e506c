/*
 * Drops ArtifactsCache entries for whatever each task has just produced, so later readers do not
 * see stale cached data for rewritten outputs. The plugin applies itself to every subproject,
 * then, after evaluation, attaches a final action to each task through doLastOrdered. Compile and
 * Copy tasks invalidate their destination directory, archive tasks invalidate their archive file,
 * and other tasks invalidate each file of their declared outputs.
 */
package name.selvaza.building.gradle_plugins.artifact

import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.afterEvaluateOrdered
import name.selvaza.building.gradle_plugins.utils.applyPlugin
import name.selvaza.building.gradle_plugins.utils.doLastOrdered
import org.gradle.api.Project
import org.gradle.api.file.FileTree
import org.gradle.api.tasks.Copy
import org.gradle.api.tasks.bundling.AbstractArchiveTask
import org.gradle.api.tasks.compile.AbstractCompile

class ArtifactsCacheCleanerPlugin : ProjectPlugin() {

    override fun apply(project: Project) {
        // Applying to every subproject lets one application at the root cover the whole build.
        project.subprojects {
            it.applyPlugin(ArtifactsCacheCleanerPlugin::class.java)
        }

        project.afterEvaluateOrdered {
            // tasks.all also runs for tasks registered later, not only those existing now.
            project.tasks.all { task ->
                // Drop cached artifacts for whatever the task has just produced
                task.doLastOrdered {
                    when {
                        task is AbstractCompile -> ArtifactsCache.invalidate(task.destinationDir)
                        task is AbstractArchiveTask -> ArtifactsCache.invalidate(task.archivePath)
                        task is Copy -> ArtifactsCache.invalidate(task.destinationDir)
                        else -> {
                            val outputFiles = task.outputs.files
                            // Output collections that are FileTrees are skipped entirely.
                            if (outputFiles !is FileTree) {
                                for (file in outputFiles.files) {
                                    ArtifactsCache.invalidate(file)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
