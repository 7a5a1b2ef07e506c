/*
 * Extension helpers for Gradle projects with the Java plugin: they pick out the scheduled tasks
 * that build one source set's classes, tell whether a Test task has a framework set, and derive a
 * package name from group and name.
 */
package name.selvaza.building.gradle_plugins.utils

import java.lang.reflect.Field
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.plugins.JavaPluginConvention
import org.gradle.api.tasks.SourceSet
import org.gradle.api.tasks.testing.Test

val Project.java: JavaPluginConvention
    get() = this.get(JavaPluginConvention::class.java)

/**
 * Returns this project's scheduled tasks in task-graph order, from just after the nearest earlier
 * classes task through this source set's classes task; returns an empty list if that task is not
 * scheduled.
 */
fun Project.computeClassesTaskHierarchy(sourceSet: SourceSet): List<Task> {
    val allExecutingProjectTasks = gradle.taskGraph.allTasks
        .filter { it.project == this }
    val classesTaskPositions = java.sourceSets
        .map { it.classesTaskName }
        .map {
            val classIndex = allExecutingProjectTasks.indexOfFirst { task -> task.name == it }
            if (classIndex >= 0) {
                return@map it to classIndex
            } else {
                return@map null
            }
        }
        .filterNotNull()
        .toMap()
    val classTaskPosition = classesTaskPositions[sourceSet.classesTaskName]
        ?: return emptyList()

    // Example: main classes at index 3 and test classes at 7; for test, fromIndex is 4 and toIndex
    // is 8, giving tasks 4 to 7; with no earlier classes task, fromIndex is 0.
    val fromIndex: Int = classesTaskPositions
        .filter { it.value < classTaskPosition }
        .map { it.value + 1 }
        .max()
        ?: 0
    val toIndex: Int = classTaskPosition + 1

    return allExecutingProjectTasks.subList(fromIndex, toIndex)
}

fun Test.isTestFrameworkSet(): Boolean {
    return testFrameworkField.get(this) != null
}

val Project.javaPackageName: String
    get() {
        val builder = StringBuilder()
        if (group != null) {
            builder.append(group.toString())
                .append('.')
        }
        builder.append(name)

        // Example: group "org" with name ":1-app" gives "org.:1-app", then "org.1-app" after the
        // colon and dot cleanup, "org.1_app" after prohibitedChars, and "org._1_app" because a
        // digit follows a dot.
        fun String.fixPackageName(): String {
            var packageName = this
            packageName = packageName.replace(':', '.')
            while (packageName.contains("..")) packageName = packageName.replace("..", ".")
            packageName = packageName.trim('.')
            packageName = packageName.replace(prohibitedChars, "_")
            packageName = packageName.replace(prohibitedCharsAfterDot, "._\$1")
            return packageName
        }

        return builder.toString().fixPackageName()
    }

private val prohibitedChars: Regex = "[^.\\w]".toRegex()
private val prohibitedCharsAfterDot: Regex = "\\.([^A-Za-z_])".toRegex()

// Private field of Test, read reflectively to tell whether a test framework was configured
private val testFrameworkField: Field = Test::class.java.getDeclaredField("testFramework").apply { isAccessible = true }
