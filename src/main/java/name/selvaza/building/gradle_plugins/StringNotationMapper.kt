/*
 * Turns a group:name string into a map notation with version +, so g:a gives group g and name a.
 */
package name.selvaza.building.gradle_plugins

import java.util.function.Function

internal object StringNotationMapper : Function<String, Map<String, String>> {
    override fun apply(notation: String): Map<String, String> {
        // Fewer than two parts throws, and any parts after the second are ignored.
        val (group, name) = notation.split(':')
        return mapOf("group" to group, "name" to name, "version" to "+")
    }
}
