/*
 * Plugin that returns at once when its disable flag is set, and otherwise runs SigningConfigAction
 * once the signing plugin is applied.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.utils.withPlugin

import org.gradle.api.Project

public open class SigningSettingsPlugin : ProjectPlugin() {

    override fun apply(project: Project) {
        if (project.isDisabledBy(SelvazaGradlePlugins.SigningSettingsPluginDisabledID)) {
            return
        }

        project.withPlugin("signing") {
            SigningConfigAction(project)(it)
        }
    }

}
