/*
 * Gradle task that reports newer versions of external dependencies across the build and is skipped
 * when Gradle runs offline. The action snapshots its settings, then handles the buildscript and
 * regular configuration containers of all projects in parallel, with DependencyUpdatesResolver and
 * ResolveDependenciesAction filling shared maps and a set. It then warns once per unresolved
 * selector text and once per module whose latest version differs from the used one.
 */
package name.selvaza.building.gradle_plugins

import java.util.Collections
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Function
import java.util.stream.Stream
import javax.inject.Inject
import name.selvaza.building.gradle_plugins.utils.DependencyKey
import name.selvaza.building.gradle_plugins.utils.ProjectInfo
import org.gradle.api.DefaultTask
import org.gradle.api.artifacts.Dependency
import org.gradle.api.artifacts.ExternalModuleDependency
import org.gradle.api.artifacts.ModuleVersionIdentifier
import org.gradle.api.internal.artifacts.dsl.dependencies.DependencyFactory
import org.gradle.api.tasks.TaskAction

open class DependencyUpdatesTask : DefaultTask() {

    var notCheckedDependencies = mutableSetOf<String>()
    var checkAllVersionsDependencies = mutableSetOf<String>()
    /**
     * These sets are read only when the action starts, since it copies them, so they must be
     * changed before the task runs.
     */
    var invalidVersionTokens = mutableSetOf<String>("alpha", "beta", "rc", "cr", "m", "redhat", "b", "pr", "dev")

    init {
        group = "help"
        description = "Displays the dependency updates for the project"
        onlyIf { !project.gradle.startParameter.isOffline }
    }


    // Provided by Gradle through injection
    @Inject
    protected open fun getDependencyFactory(): DependencyFactory {
        // Gradle's generated subclass overrides this getter, so the body runs only on an instance
        // Gradle did not create.
        throw AbstractMethodError()
    }


    @TaskAction
    fun doCheckDependencyUpdates() {
        // The sets are copied so worker threads read fixed values even if the mutable properties
        // change later.
        val embeddedPluginsDependencies = ProjectInfo.EMBEDDED_PLUGINS.toSet()
        val notCheckedDependencies = notCheckedDependencies.toSet()
        val checkAllVersionsDependencies = checkAllVersionsDependencies.toSet()
        val invalidVersionTokens = invalidVersionTokens.toSet()

        // These collections are concurrent because the parallel stream writes to them from several
        // threads.
        val usedDependencyIds = ConcurrentHashMap<DependencyKey, ModuleVersionIdentifier>()
        val notResolvedSelectors = Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
        val latestDependencyIds = ConcurrentHashMap<DependencyKey, ModuleVersionIdentifier>()
        // Each project contributes two containers, and peek hands each one to
        // DependencyUpdatesResolver before forEach passes it to ResolveDependenciesAction.
        project.allprojects
            .parallelStream()
            .flatMap { Stream.of(it.buildscript.configurations, it.configurations) }
            .peek(
                DependencyUpdatesResolver(
                    this,
                    usedDependencyIds,
                    embeddedPluginsDependencies,
                    notCheckedDependencies,
                    checkAllVersionsDependencies,
                    invalidVersionTokens,
                    notResolvedSelectors,
                    latestDependencyIds
                )
            )
            .forEach(ResolveDependenciesAction)

        // Sorting after distinct gives a stable warning order despite the unordered parallel
        // collection.
        notResolvedSelectors
            .stream()
            .flatMap(UnresolvedSelectorDependencies(embeddedPluginsDependencies))
            .map(UnresolvedDependencyText)
            .distinct()
            .sorted()
            .forEach { logger.warn("Dependency not resolved: $it") }


        // Copying into a TreeMap reports modules in the key's natural order.
        TreeMap(latestDependencyIds).forEach { (key: DependencyKey, latestId: ModuleVersionIdentifier) ->
            val usedId = usedDependencyIds[key] ?: return@forEach
            // Versions are compared as plain strings, so any difference is reported, as in 1.2 ->
            // 1.10.
            if (latestId.version != usedId.version) {
                // The trailing colon in the prefix keeps group:ab from matching an embedded
                // group:abc entry.
                val embedded = embeddedPluginsDependencies.any { it.startsWith("${usedId.group}:${usedId.name}:") }
                val messageSuffix = if (embedded) {
                    " (embedded into ${ProjectInfo.PROJECT_GROUP}:${ProjectInfo.PROJECT_NAME})"
                } else {
                    ""
                }
                logger.warn("New dependency version: ${usedId.group}:${usedId.name}: ${usedId.version} -> ${latestId.version}" + messageSuffix)
            }
        }

        didWork = true
    }


    /**
     * A dependency is checked only if it is an external module that is not forced and not already
     * declared with the + dynamic version.
     */
    internal fun getDoCheckForNewVersions(dependency: Dependency): Boolean {
        return dependency is ExternalModuleDependency
            && !dependency.isForce
            && "+" != dependency.version
    }


    /**
     * Turns a group, name and version map into a Dependency with the task's injected factory,
     * reached through parent.
     */
    internal class DependencyCreator(private val parent: DependencyUpdatesResolver) :
        Function<Map<String, String>, Dependency> {

        override fun apply(depMap: Map<String, String>): Dependency =
            parent.parent.getDependencyFactory().createDependency(depMap)

    }

}
