/*
 * Identifies a module by group and name only, with no version, and derives such keys from several
 * Gradle dependency types.
 */
package name.selvaza.building.gradle_plugins.utils

import name.selvaza.building.gradle_plugins.dsl.default
import org.gradle.api.artifacts.Dependency
import org.gradle.api.artifacts.DependencyResolveDetails
import org.gradle.api.artifacts.ModuleVersionIdentifier
import org.gradle.api.artifacts.ModuleVersionSelector
import org.gradle.api.artifacts.ResolvedDependency

data class DependencyKey(
    val group: String?,
    val name: String?
) : Comparable<DependencyKey> {
    /**
     * Built once at construction, with each nullable part passed through default(). compareTo
     * orders keys by this string, while equality comes from the data class fields.
     */
    private val stringRepresentation: String = "${group.default()}:${name.default()}"
    override fun toString() = stringRepresentation
    override fun compareTo(other: DependencyKey) = toString().compareTo(other.toString())
}


val Dependency.dependencyKey: DependencyKey get() = DependencyKey(group, name)
val ResolvedDependency.dependencyKey: DependencyKey get() = DependencyKey(moduleGroup, moduleName)
val ModuleVersionIdentifier.dependencyKey: DependencyKey get() = DependencyKey(group, name)
/**
 * Keyed by the requested coordinates.
 */
val DependencyResolveDetails.dependencyKey: DependencyKey get() = DependencyKey(requested.group, requested.name)
val ModuleVersionSelector.dependencyKey: DependencyKey get() = DependencyKey(group, name)
