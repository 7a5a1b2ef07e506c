/*
 * Turns off transitivity so that resolving the dependency pulls in only that module, not its own
 * dependencies.
 */
package name.selvaza.building.gradle_plugins

import java.util.function.Consumer
import org.gradle.api.artifacts.ExternalModuleDependency

internal object NotTransitiveSetter : Consumer<ExternalModuleDependency> {
    override fun accept(dependency: ExternalModuleDependency) {
        dependency.setTransitive(false)
    }
}
