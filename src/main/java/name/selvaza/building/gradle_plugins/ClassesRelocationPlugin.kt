/*
 * Gradle plugin that sets up class relocation for Java projects and keeps modules that are already
 * on a source set's classpaths out of the relocation configurations. Applying it first checks a
 * disable switch, then applies the artifacts cache cleaner plugin, and hands the rest of the setup
 * to an apply closure once the "java" plugin is present. The internal addExclusions resolves
 * copies of the classpath configurations. It then adds a group/module exclude for each module or
 * project it finds to every module dependency in the relocation configurations' hierarchies.
 */
package name.selvaza.building.gradle_plugins

import java.util.stream.Collectors
import java.util.stream.Stream

import name.selvaza.building.gradle_plugins.artifact.ArtifactsCacheCleanerPlugin
import name.selvaza.building.gradle_plugins.utils.applyPlugin
import name.selvaza.building.gradle_plugins.utils.get
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.withPlugin

import org.gradle.api.Project
import org.gradle.api.artifacts.Configuration
import org.gradle.api.artifacts.ModuleDependency
import org.gradle.api.artifacts.UnknownConfigurationException
import org.gradle.api.artifacts.component.ModuleComponentIdentifier
import org.gradle.api.artifacts.component.ProjectComponentIdentifier
import org.gradle.api.tasks.SourceSet
import org.slf4j.LoggerFactory

class ClassesRelocationPlugin : ProjectPlugin() {

    companion object {
        const val RELOCATE_ALL_CLASSES_CONFIGURATION_NAME = "relocateAllClasses"
        const val RELOCATE_USED_CLASSES_CONFIGURATION_NAME = "relocateClasses"

        @JvmStatic
        private val logger = LoggerFactory.getLogger(ClassesRelocationPlugin::class.java)
    }

    override fun apply(project: Project) {

        // A disabled project gets nothing from this plugin, not even the cache cleaner.
        if (project.isDisabledBy(SelvazaGradlePlugins.ClassesRelocationPluginDisabledID)) return

        project.applyPlugin(ArtifactsCacheCleanerPlugin::class.java)

        // The closure runs only when the "java" plugin is applied, so source sets and classpath
        // configurations exist by then.
        project.withPlugin("java", ClassesRelocationPluginApplyClosure(this, project))
    }

    internal fun addExclusions(
        project: Project,
        sourceSet: SourceSet,
        relocateAllConf: Configuration,
        relocateUsedConf: Configuration
    ) {
        // Both relocation configurations and everything they extend from; these are removed from
        // the exclusion sources below, so a relocation configuration never excludes its own
        // dependencies.
        val flatRelocateConfs = Stream.of(relocateAllConf, relocateUsedConf)
            .flatMap { conf -> conf.hierarchy.stream() }
            .collect(Collectors.toSet())

        val exclusionConfs: Set<Configuration> = Stream.of(
            sourceSet.compileClasspathConfigurationName,
            sourceSet.runtimeClasspathConfigurationName,
            "providedRuntime"
        )
            .flatMap { confName ->
                try {
                    // A name with no configuration, such as "providedRuntime" in most Java
                    // projects, adds nothing instead of failing.
                    return@flatMap project.configurations[confName].hierarchy.stream()
                } catch (ignored: UnknownConfigurationException) {
                    return@flatMap Stream.of<Configuration>()
                }
            }
            .filter { project.configurations.contains(it) }
            .filter { !flatRelocateConfs.contains(it) }
            .collect(Collectors.toSet())
        logger.debug("Exclusion configurations: {}", exclusionConfs)

        addExclusions(project, relocateAllConf.hierarchy, exclusionConfs)
        addExclusions(project, relocateUsedConf.hierarchy, exclusionConfs)
        // Anything reachable from the all-classes hierarchy is also excluded from the used-classes
        // hierarchy, so one module does not land in both.
        addExclusions(project, relocateUsedConf.hierarchy, relocateAllConf.hierarchy)
    }

    private fun addExclusions(
        project: Project,
        relocateConfs: Set<Configuration>,
        exclusionConfs: Set<Configuration>
    ) {
        // Only resolvable, non-empty configurations are used, and each is resolved as a copy,
        // which leaves the original configuration unresolved and still open to changes.
        exclusionConfs.stream()
            .filter { it.isCanBeResolved }
            .filter { conf -> !conf.dependencies.isEmpty() }
            .map { it.copy() }
            .flatMap { conf -> conf.resolvedConfiguration.resolvedArtifacts.stream() }
            .map { it.id }
            .map { it.componentIdentifier }
            .map { componentIdentifier ->
                if (componentIdentifier is ModuleComponentIdentifier) {
                    return@map mapOf(
                        "group" to componentIdentifier.group,
                        "module" to componentIdentifier.module
                    )

                } else if (componentIdentifier is ProjectComponentIdentifier) {
                    // evaluationDependsOn makes the other project get evaluated first, so its
                    // group is set before it is read here.
                    val dependencyProject = project.rootProject.evaluationDependsOn(componentIdentifier.projectPath)
                    return@map mapOf(
                        "group" to dependencyProject.group.toString(),
                        "module" to dependencyProject.name
                    )

                } else {
                    // Other identifier kinds give an empty map, which the next filter drops.
                    return@map emptyMap<String, String>()
                }
            }
            .filter { excludeProperties -> excludeProperties.isNotEmpty() }
            .distinct()
            .forEach { excludeProperties ->
                relocateConfs.forEach { conf ->
                    logger.debug("Excluding {} from {}", excludeProperties, conf)
                    // dependencies.all also runs for dependencies added later; only module
                    // dependencies take an exclude, so other kinds are left alone.
                    conf.dependencies.all { dep ->
                        if (dep !is ModuleDependency) return@all
                        dep.exclude(excludeProperties)
                    }
                }
            }
    }

}
