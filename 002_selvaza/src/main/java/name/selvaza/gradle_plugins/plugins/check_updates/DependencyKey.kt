/*
 * Keys a dependency by group and name, and orders keys by their combined group:name text.
 */
package name.selvaza.gradle_plugins.plugins.check_updates

import name.selvaza.default

private data class DependencyKey(
    val group: String?,
    val name: String?
) : Comparable<DependencyKey> {

    /**
     * Built once when the key is created, then reused by toString and compareTo.
     */
    private val stringRepresentation = group.default() + ':' + name.default()

    override fun toString() = stringRepresentation

    override fun compareTo(other: DependencyKey) = this.toString().compareTo(other.toString())

}
