/*
 * Gradle action that puts a task in the "build" group and makes it depend on the project's build
 * and publishToMavenLocal tasks.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.get

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.Task

@PublishedApi
internal class MavenPublishBuildTaskAction(private val project: Project): Action<Task> {

    override fun execute(task: Task) {
        task.apply {
            group = "build"
            dependsOn(project.tasks["build"])
            dependsOn(project.tasks["publishToMavenLocal"])
        }
    }

}
