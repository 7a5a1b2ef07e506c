/*
 * Pairs a possibly null group and name; toString joins them with a colon.
 */
package name.selvaza.building.gradle_plugins.dynamic_dependencies

data class CheckInfo(
    val group: String?,
    val name: String?
) {
    override fun toString() = "$group:$name"
}
