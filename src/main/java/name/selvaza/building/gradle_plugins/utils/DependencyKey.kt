package name.selvaza.building.gradle_plugins.utils

import name.selvaza.building.gradle_plugins.dsl.default

data class DependencyKey(
    val group: String?,
    val name: String?
) : Comparable<DependencyKey> {
    private val stringRepresentation: String = "${group.default()}:${name.default()}"
    override fun toString() = stringRepresentation
    /**
     * Keys are ordered by their "group:name" text, so they sort by group first.
     */
    override fun compareTo(other: DependencyKey) = toString().compareTo(other.toString())
}
