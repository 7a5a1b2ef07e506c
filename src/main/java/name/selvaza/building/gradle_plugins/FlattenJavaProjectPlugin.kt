/*
 * Turns the applying project into one Java artifact that absorbs its Java subprojects. The project
 * first waits for its children to be evaluated, then applies the java plugin, then copies
 * dependencies and wires up the jar tasks. Every step draws on getSubprojectsToFlatten, so a
 * subproject that lacks the java plugin or has this plugin disabled is left alone everywhere. The
 * main jar unpacks each subproject's jar, and the sources jar adds each subproject's main sources.
 */
package name.selvaza.building.gradle_plugins

import java.util.concurrent.Callable

import name.selvaza.building.gradle_plugins.dsl.getOrCreateSourcesJarTask
import name.selvaza.building.gradle_plugins.dsl.java
import name.selvaza.building.gradle_plugins.dsl.makeSrcDirsUnique
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.applyPlugin
import name.selvaza.building.gradle_plugins.utils.configure
import name.selvaza.building.gradle_plugins.utils.get
import name.selvaza.building.gradle_plugins.utils.isDisabledBy

import org.gradle.api.Project
import org.gradle.api.artifacts.ProjectDependency
import org.gradle.api.file.CopySpec
import org.gradle.api.tasks.SourceSet
import org.gradle.api.tasks.bundling.AbstractArchiveTask

public open class FlattenJavaProjectPlugin : ProjectPlugin() {

    override fun apply(project: Project): Unit = project.run {
        if (project.isDisabledBy(SelvazaGradlePlugins.FlattenJavaProjectPluginDisabledID)) {
            return
        }

        // Children must be evaluated first so that their java plugin is already applied when
        // getSubprojectsToFlatten checks for it; otherwise that filter would find no subprojects.
        project.evaluationDependsOnChildren()
        project.applyPlugin("java")
        // The flattened jar gets each services file once, merged with the subprojects' ones
        project.plugins.apply(MergeJavaServicesPlugin::class.java).additionalOutputs["main"] =
            project.files(project.getSubprojectsToFlatten().map { it.java.sourceSets["main"].output })

        setupConfigurations(project)
        setupTasks(project)
    }

    private fun setupConfigurations(project: Project) {
        val subprojects = project.getSubprojectsToFlatten()

        val mainSourceSet: SourceSet = project.java.sourceSets["main"]
        arrayOf(
            mainSourceSet.compileConfigurationName,
            mainSourceSet.apiConfigurationName,
            mainSourceSet.apiElementsConfigurationName,
            mainSourceSet.implementationConfigurationName,
            mainSourceSet.runtimeConfigurationName
        ).forEach { confName ->
            project.configurations.configure(confName) { conf ->
                subprojects.forEach { subproject ->
                    val subprojectConfiguration = subproject.configurations.findByName(conf.name)
                    if (subprojectConfiguration != null) {
                        // all runs for dependencies that exist now and for any added later, so
                        // late declarations in a subproject are still copied.
                        subprojectConfiguration.dependencies.all {
                            // For example, if subproject a depends on flattened subproject b, that
                            // dependency is dropped because b's classes are already in this jar,
                            // while a's external library dependencies are kept.
                            if (it !is ProjectDependency || !subprojects.contains(it.dependencyProject)) {
                                conf.dependencies.add(it)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun setupTasks(project: Project) {
        // Signature and manifest files of the flattened jars must not end up in the merged jar
        fun CopySpec.addCommonExcludes() {
            exclude("META-INF/*.MF")
            exclude("META-INF/*.SF")
            exclude("META-INF/*.DSA")
            exclude("META-INF/*.RSA")
        }

        (project.tasks["jar"] as AbstractArchiveTask).run {
            // Subproject tasks are matched by this task's name, and subprojects without such a
            // task are skipped.
            project.getSubprojectsToFlatten().forEach { subproject ->
                subproject.tasks.findByName(this.name)?.also { dependencyJarTask ->
                    dependsOn(dependencyJarTask)
                    // If the same-named task is not an archive task, this cast throws during
                    // configuration.
                    dependencyJarTask as AbstractArchiveTask
                    // The Callable delays reading archivePath until the copy runs, so it sees the
                    // path as finally configured.
                    from(Callable { project.zipTree(dependencyJarTask.archivePath) }, CopySpec::addCommonExcludes)
                }
            }
        }

        project.getOrCreateSourcesJarTask().run {
            project.getSubprojectsToFlatten().forEach { subproject ->
                from(subproject.java.sourceSets["main"].allSource.makeSrcDirsUnique())
            }
        }
    }

    private fun Project.getSubprojectsToFlatten(): Set<Project> =
        subprojects
            .asSequence()
            .filter { it.pluginManager.hasPlugin("java") }
            .filter { !it.isDisabledBy(SelvazaGradlePlugins.FlattenJavaProjectPluginDisabledID) }
            .toSet()

}
