/*
 * Links one added dependency to the group/name pairs it was checked under.
 */
package name.selvaza.building.gradle_plugins.dynamic_dependencies

import org.gradle.api.artifacts.Dependency

data class DynamicDependency(
    val checkInfos: Set<CheckInfo>,
    val dependency: Dependency
)
