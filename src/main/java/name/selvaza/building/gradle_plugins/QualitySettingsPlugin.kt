/*
 * Plugin that returns at once when its disable flag is set, and otherwise runs QualityConfigAction
 * once both the java and ru.vyarus.quality plugins are applied.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.utils.withPlugins

import org.gradle.api.Project

public open class QualitySettingsPlugin : ProjectPlugin() {

    override fun apply(project: Project) {
        if (project.isDisabledBy(SelvazaGradlePlugins.QualitySettingsPluginDisabledID)) {
            return
        }

        project.withPlugins("java", "ru.vyarus.quality") {
            QualityConfigAction(project)(it)
        }
    }

}
