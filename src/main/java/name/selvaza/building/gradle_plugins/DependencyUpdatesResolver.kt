/*
 * Takes a configuration container and resolves copies of its configurations leniently, gathering
 * unresolved selectors and the versions in use. It then resolves one detached configuration of
 * latest-version notations and stores what it finds. Results go into the mutable map and set
 * passed in, so several containers add to the same collections.
 */
package name.selvaza.building.gradle_plugins

import java.util.function.Consumer
import java.util.stream.Collectors.toList
import name.selvaza.building.gradle_plugins.utils.DependencyKey
import name.selvaza.building.gradle_plugins.utils.dependencyKey
import org.gradle.api.artifacts.ConfigurationContainer
import org.gradle.api.artifacts.ExternalModuleDependency
import org.gradle.api.artifacts.ModuleVersionIdentifier

/**
 * Resolves the checkable first-level dependencies of each configuration in a container, recording
 * the versions in use and the selectors that can't be resolved, then resolves the latest version
 * of each module that passes the selection rules.
 */
internal class DependencyUpdatesResolver(
    val parent: DependencyUpdatesTask,
    val usedDependencyIds: MutableMap<DependencyKey, ModuleVersionIdentifier>,
    val embeddedPluginsDependencies: Set<String>,
    val notCheckedDependencies: Set<String>,
    val checkAllVersionsDependencies: Set<String>,
    val invalidVersionTokens: Set<String>,
    val notResolvedSelectors: MutableSet<String>,
    val latestDependencyIds: MutableMap<DependencyKey, ModuleVersionIdentifier>
) : Consumer<ConfigurationContainer> {

    override fun accept(configurations: ConfigurationContainer) {
        // Collected into a list because the copies are walked twice, once for unresolved selectors
        // and once for first-level dependencies.
        val copies = configurations.toList().stream().filter(NonEmptyDependencies).map(ResolvableCopy(this)).collect(toList())
        // Lenient resolution reports unresolved modules rather than throwing, so one missing
        // module does not stop the check.
        copies.forEach { copy ->
            copy.resolvedConfiguration.lenientConfiguration.unresolvedModuleDependencies.forEach {
                // Stored as group:name:version; a selector failing in several configurations is
                // kept once, since the target is a set.
                notResolvedSelectors.add("${it.selector.group}:${it.selector.name}:${it.selector.version}")
            }
        }

        val usedIds = copies.stream().flatMap(FirstLevelDependencies(this)).map(ModuleVersionIdentifierOf).collect(toList())
        usedIds.forEach(UsedDependencyRecorder(this))
        // With no dependency in use, no detached configuration is resolved and latestDependencyIds
        // is left as it was.
        if (usedIds.isEmpty()) return

        // Each used id becomes a notation through LatestNotationMapper and then a dependency
        // through DependencyCreator, one dependency per id.
        val latestDependencies = usedIds.map { DependencyUpdatesTask.DependencyCreator(this).apply(LatestNotationMapper.apply(it)) }
        // Only ExternalModuleDependency instances go through NotTransitiveSetter; other dependency
        // kinds keep their settings.
        latestDependencies.filterIsInstance<ExternalModuleDependency>().forEach(NotTransitiveSetter)
        // A detached configuration is not added to the container, so this query leaves the
        // project's configurations unchanged.
        val latest = configurations.detachedConfiguration(*latestDependencies.toTypedArray())
        latest.resolutionStrategy(ResolutionStrategyAction(this))
        // Keyed by dependencyKey, so a later container's result for the same module replaces an
        // earlier one.
        latest.resolvedConfiguration.lenientConfiguration.firstLevelModuleDependencies
            .map(ModuleVersionIdentifierOf::apply)
            .forEach { latestDependencyIds[it.dependencyKey] = it }
    }

}
