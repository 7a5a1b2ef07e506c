/*
 * Builds a resolvable copy of a configuration that holds only the dependencies the task checks,
 * leaving the source configuration unchanged.
 */
package name.selvaza.building.gradle_plugins

import java.util.function.Function
import name.selvaza.building.gradle_plugins.utils.makeNotTransitive
import org.gradle.api.artifacts.Configuration

internal class ResolvableCopy(private val parent: DependencyUpdatesResolver) :
    Function<Configuration, Configuration> {

    override fun apply(source: Configuration): Configuration =
        source.copy().also {
            it.isCanBeResolved = true
            // This drops, for example, forced dependencies and those already declared with version
            // +.
            it.dependencies.retainAll(parent.parent::getDoCheckForNewVersions)
            it.makeNotTransitive()
        }

}
