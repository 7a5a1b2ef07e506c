/*
 * Extracts the group, name and version identifier of a resolved dependency's module, for use as a
 * stream mapper.
 */
package name.selvaza.building.gradle_plugins

import java.util.function.Function
import org.gradle.api.artifacts.ModuleVersionIdentifier
import org.gradle.api.artifacts.ResolvedDependency

internal object ModuleVersionIdentifierOf : Function<ResolvedDependency, ModuleVersionIdentifier> {
    override fun apply(dep: ResolvedDependency): ModuleVersionIdentifier = dep.module.id
}
