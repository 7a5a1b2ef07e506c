/*
 * Applies shared build conventions to a Gradle project unless a disabling flag is set on it. It
 * turns on full stack traces on CI and applies the artifact cache cleaner plugin. It then adjusts
 * wrapper, copy and archive tasks and sets up Java extensions. Last, it passes group and version
 * down to subprojects that lack their own. The wrapper step rewrites the generated properties file
 * and, inside a Git checkout, can restore the committed wrapper jar.
 */
package name.selvaza.building.gradle_plugins

import java.io.File
import name.selvaza.building.gradle_plugins.artifact.ArtifactsCacheCleanerPlugin
import name.selvaza.building.gradle_plugins.dsl.isGroupSet
import name.selvaza.building.gradle_plugins.dsl.isRootProject
import name.selvaza.building.gradle_plugins.dsl.isVersionSet
import name.selvaza.building.gradle_plugins.dsl.setupJavaExtensions
import name.selvaza.building.gradle_plugins.utils.afterEvaluateOrdered
import name.selvaza.building.gradle_plugins.utils.applyPlugin
import name.selvaza.building.gradle_plugins.utils.configureTasks
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.storage.file.FileRepositoryBuilder
import org.gradle.api.Project
import org.gradle.api.file.DuplicatesStrategy
import org.gradle.api.logging.configuration.ShowStacktrace
import org.gradle.api.tasks.AbstractCopyTask
import org.gradle.api.tasks.bundling.AbstractArchiveTask
import org.gradle.api.tasks.wrapper.Wrapper

class CommonSettingsPlugin : ProjectPlugin() {

    override fun apply(project: Project) {
        // When the flag disables this plugin, the project is left untouched, including its
        // subprojects' group and version.
        if (project.isDisabledBy(SelvazaGradlePlugins.CommonSettingsPluginDisabledID)) return

        project.configureGradle()

        project.applyPlugin(ArtifactsCacheCleanerPlugin::class.java)

        project.configureWrapperTasks()
        project.configureCopyTasks()
        project.configureArchiveTasks()

        project.setupJavaExtensions()

        project.setSubprojectsGroup()
        project.setSubprojectsVersion()
    }

    private fun Project.configureGradle() {
        // An unset variable gives null and any value other than "true" in any case gives false, so
        // only an explicit true switches stack traces on.
        val ci = System.getenv("CI")?.toBoolean()
        if (ci == true) gradle.startParameter.showStacktrace = ShowStacktrace.ALWAYS_FULL
    }

    private fun Project.configureWrapperTasks() {
        configureTasks(Wrapper::class.java) { task ->
            task.doLast {
                // Strip comments and blank lines from the generated wrapper properties
                task.propertiesFile.writeText(
                    task.propertiesFile.readLines()
                        .asSequence()
                        .map { it.substringBefore('#').trim() }
                        .filter(String::isNotEmpty)
                        .joinToString("\n")
                )

                // Walks up from the root directory to the nearest ancestor holding a .git
                // directory; if none is found, the task ends without touching Git.
                var repositoryRootDir: File = project.rootDir.absoluteFile
                while (true) {
                    if (repositoryRootDir == repositoryRootDir.parentFile) return@doLast
                    if (repositoryRootDir.resolve(".git").isDirectory) break
                    repositoryRootDir = repositoryRootDir.parentFile ?: return@doLast
                }

                // If the properties file is unchanged in Git, restore the committed wrapper jar
                FileRepositoryBuilder.create(repositoryRootDir.resolve(".git")).use { repository ->
                    Git(repository).use { git ->
                        val status = git.status()
                            .addPath(task.propertiesFile.absoluteFile.toRelativeString(repositoryRootDir).replace(File.separatorChar, '/'))
                            .call()
                        // The status covers only the properties file, so clean means the rewritten
                        // file matches what Git holds for it; runCatching ignores a failing
                        // checkout of the jar, for example when it is not tracked.
                        if (status.isClean) {
                            runCatching {
                                git.checkout()
                                    .addPath(task.jarFile.absoluteFile.toRelativeString(repositoryRootDir).replace(File.separatorChar, '/'))
                                    .call()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun Project.configureCopyTasks() {
        configureTasks(AbstractCopyTask::class.java) {
            // Duplicate entries are still copied but each one logs a warning instead of failing
            // the task.
            it.duplicatesStrategy = DuplicatesStrategy.WARN
        }
    }

    private fun Project.configureArchiveTasks() {
        configureTasks(AbstractArchiveTask::class.java) {
            // Entries go into archives in a stable order, so repeated builds give identical
            // archives.
            it.isReproducibleFileOrder = true
        }
    }

    private fun Project.setSubprojectsGroup() {
        setupSubprojectsConditionally(Project::isGroupSet) { subproject ->
            val tokens = mutableListOf<String>()
            // The subproject's own name is skipped. For root group com.acme and subproject
            // :lib:core, the tokens become [lib, com.acme] and the group becomes com.acme.lib.
            // With no root group, a direct child of the root gets an empty group.
            var currProject: Project? = subproject.parent
            while (currProject != null) {
                if (!currProject.isRootProject) {
                    tokens += currProject.name
                    currProject = currProject.parent
                    continue
                }

                if (currProject.isGroupSet) {
                    tokens += currProject.group.toString()
                }

                break
            }

            subproject.group = tokens.reversed().joinToString(".")
        }
    }

    private fun Project.setSubprojectsVersion() {
        // The version comes from the project this plugin was applied to.
        setupSubprojectsConditionally(Project::isVersionSet) { subproject ->
            subproject.version = version
        }
    }

    /**
     * If this project already passes the check, subprojects are set at once; otherwise the check
     * runs again after evaluation. In both cases, subprojects that already pass it keep their own
     * value.
     */
    private fun Project.setupSubprojectsConditionally(condition: (Project) -> Boolean, subprojectAction: (Project) -> Unit) {
        if (condition(this)) {
            subprojects {
                if (!condition(it)) subprojectAction(it)
            }
        } else {
            afterEvaluateOrdered {
                if (condition(this)) {
                    subprojects {
                        if (!condition(it)) subprojectAction(it)
                    }
                }
            }
        }
    }

}
