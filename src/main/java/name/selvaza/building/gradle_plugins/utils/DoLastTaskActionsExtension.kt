/*
 * Declares an open, bodiless subtype of AbstractTaskActionsExtension, parameterized by a Gradle
 * Task type.
 */
package name.selvaza.building.gradle_plugins.utils

import org.gradle.api.Task

open class DoLastTaskActionsExtension<TaskType : Task>
    : AbstractTaskActionsExtension<TaskType>()
