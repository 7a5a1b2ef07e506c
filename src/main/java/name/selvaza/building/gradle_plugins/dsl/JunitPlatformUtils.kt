/*
 * Identifies test tasks: any Test instance, or any task named junitPlatformTest whatever its type,
 * found through a name-filtered view of the project's tasks.
 */
package name.selvaza.building.gradle_plugins.dsl

import org.gradle.api.Task
import org.gradle.api.tasks.TaskCollection
import org.gradle.api.tasks.testing.Test

val <T : Task> TaskCollection<T>.junitPlatformTestTasks: TaskCollection<T>
    get() = matching { it.name == "junitPlatformTest" }

fun Task.isTestTask() = this is Test || this in project.tasks.junitPlatformTestTasks
