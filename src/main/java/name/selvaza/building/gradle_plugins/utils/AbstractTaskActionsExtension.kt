package name.selvaza.building.gradle_plugins.utils

import org.gradle.api.Task

/**
 * Holds a task's actions with their order; they run from the lowest order, and actions of the same
 * order run as they were added.
 */
abstract class AbstractTaskActionsExtension<TaskType : Task> {

    private val actions = mutableListOf<Pair<Int, (TaskType) -> Unit>>()

    fun add(order: Int, action: (TaskType) -> Unit) {
        actions.add(order to action)
    }

    fun execute(task: TaskType) {
        actions.sortedBy { it.first }.forEach { it.second(task) }
    }

}
