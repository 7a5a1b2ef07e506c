/*
 * Registers a vcsInfo extension unless the plugin is disabled, so build scripts can read the
 * commit date-time.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import org.gradle.api.Project

open class VCSInfoPlugin : ProjectPlugin() {

    companion object {
        const val VCS_INFO_EXTENSION_NAME = "vcsInfo"
    }

    override fun apply(project: Project) {
        if (project.isDisabledBy(SelvazaGradlePlugins.VCSInfoPluginDisabledID)) {
            return
        }

        // Gradle passes project to the VCSInfo constructor, so the VCS query runs here, at apply
        // time.
        project.extensions.create(VCS_INFO_EXTENSION_NAME, VCSInfo::class.java, project)
    }

}
