/*
 * Streams the first-level resolved modules of a configuration, keeping only declared dependencies
 * that getDoCheckForNewVersions accepts; the lenient view stops resolution failures from throwing.
 */
package name.selvaza.building.gradle_plugins

import java.util.function.Function
import java.util.stream.Stream
import org.gradle.api.artifacts.Configuration
import org.gradle.api.artifacts.ResolvedDependency

internal class FirstLevelDependencies(private val parent: DependencyUpdatesResolver) :
    Function<Configuration, Stream<ResolvedDependency>> {

    override fun apply(source: Configuration): Stream<ResolvedDependency> =
        source.resolvedConfiguration
            .lenientConfiguration
            .getFirstLevelModuleDependencies(parent.parent::getDoCheckForNewVersions)
            .stream()

}
