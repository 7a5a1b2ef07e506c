/*
 * Builds a map notation for the same group and name with the dynamic version +, which requests the
 * newest version.
 */
package name.selvaza.building.gradle_plugins

import java.util.function.Function
import org.gradle.api.artifacts.ModuleVersionIdentifier

internal object LatestNotationMapper : Function<ModuleVersionIdentifier, Map<String, String>> {
    override fun apply(id: ModuleVersionIdentifier) =
        mapOf("group" to id.group, "name" to id.name, "version" to "+")
}
