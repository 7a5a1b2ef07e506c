/*
 * Turns on Javadoc and sources downloads for a project's IDEA module, waiting through withPlugin
 * until the idea plugin is present, unless the plugin is disabled.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.get
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.withPlugin

import org.gradle.api.Project
import org.gradle.plugins.ide.idea.model.IdeaModel

internal class IdeaSettingsPlugin : ProjectPlugin() {

    override fun apply(project: Project) {
        if (project.isDisabledBy(SelvazaGradlePlugins.IdeaSettingsPluginDisabledID)) return;

        project.withPlugin("idea") {
            setupDependenciesResolution(project)
        }
    }


    private fun setupDependenciesResolution(project: Project) {
        // When module is null, the safe call skips both flags and nothing changes.
        project[IdeaModel::class.java]
            .module
            ?.run {
                isDownloadJavadoc = true
                isDownloadSources = true
            }
    }

}
