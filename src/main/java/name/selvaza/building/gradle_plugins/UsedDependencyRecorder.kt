/*
 * Stores each identifier in the resolver's shared map under its key, and a later identifier with
 * the same key replaces the earlier one.
 */
package name.selvaza.building.gradle_plugins

import java.util.function.Consumer
import name.selvaza.building.gradle_plugins.utils.dependencyKey
import org.gradle.api.artifacts.ModuleVersionIdentifier

internal class UsedDependencyRecorder(private val parent: DependencyUpdatesResolver) :
    Consumer<ModuleVersionIdentifier> {
    override fun accept(id: ModuleVersionIdentifier) {
        val key = id.dependencyKey
        parent.usedDependencyIds[key] = id
    }
}
