package name.selvaza.building.gradle_plugins.dsl

import org.gradle.api.Task
import org.gradle.api.tasks.TaskCollection

val <T : Task> TaskCollection<T>.junitPlatformTestTasks: TaskCollection<T>
    get() = matching { it.name == "junitPlatformTest" }
