package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.configureTasks
import name.selvaza.building.gradle_plugins.utils.withPlugin

import org.gradle.api.Project
import org.gradle.api.plugins.quality.FindBugs

/**
 * The quality plugin leaves Gradle's findbugs tasks alone: they report violations without failing the build,
 * as QualityConfigAction does for the other checks.
 */
class FindbugsSettingsPlugin : ProjectPlugin() {

    override fun apply(project: Project) {
        project.withPlugin("findbugs") {
            project.configureTasks(FindBugs::class.java) {
                it.ignoreFailures = true
            }
        }
    }

}
