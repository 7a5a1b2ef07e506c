/*
 * Makes the jar task of each Java source set package merged service registration files in place of
 * each output's own copies. When the java plugin is present, each jar task gets an action that
 * runs before it copies. That action merges the source set output, plus any extra collection
 * registered under the source set's name, into a fresh temporary directory. It then adds that
 * directory to the jar and excludes the other service files.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.dsl.java
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.configure
import name.selvaza.building.gradle_plugins.utils.doFirstOrdered
import name.selvaza.building.gradle_plugins.utils.withPlugin
import org.gradle.api.Project
import org.gradle.api.file.CopySpec
import org.gradle.api.file.FileCollection
import org.gradle.api.file.FileTreeElement
import org.gradle.api.specs.Spec
import org.gradle.api.internal.file.TemporaryFileProvider
import javax.inject.Inject

class MergeJavaServicesPlugin @Inject constructor(internal val temporaryFileProvider: TemporaryFileProvider) : ProjectPlugin() {
    /** Outputs merged beside a source set's own, by source set name: FlattenJavaProjectPlugin adds its subprojects' */
    internal val additionalOutputs = mutableMapOf<String, FileCollection>()

    override fun apply(project: Project) {
        project.withPlugin("java") {
            project.java.sourceSets.configure { sourceSet ->
                project.tasks.configure(sourceSet.jarTaskName) { task ->
                    task as CopySpec
                    task.doFirstOrdered {
                        // A new temporary path per run, named after the source set; merge deletes
                        // whatever already exists there before writing.
                        val targetDir = temporaryFileProvider.newTemporaryFile("mergeJavaServices", sourceSet.name)
                        // Without registered additional outputs, an empty file collection leaves
                        // the source set output as the only input.
                        JavaServicesMerger(sourceSet.output + (additionalOutputs[sourceSet.name] ?: project.files()), targetDir).merge()
                        task.from(targetDir)
                        // Exclude the original service files; merged ones come from targetDir
                        task.exclude(Spec<FileTreeElement> { element ->
                            var parentFile = element.file.parentFile
                            // Walks up from the file: only files in a services folder inside
                            // META-INF are candidates, and only those whose root is targetDir are
                            // kept; build/classes/java/main/META-INF/services/x has root
                            // build/classes/java/main, so it is excluded.
                            if ("services" != parentFile.name) return@Spec false
                            parentFile = parentFile.parentFile
                            if ("META-INF" != parentFile.name) return@Spec false
                            parentFile = parentFile.parentFile
                            parentFile != targetDir
                        })
                    }
                }
            }
        }
    }
}
