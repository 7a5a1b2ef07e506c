/*
 * Applies the Findbugs settings plugin, then configures the quality plugin extension for the
 * constructor's project; the invoke argument itself is not used.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.dsl.java
import name.selvaza.building.gradle_plugins.utils.applyPlugin
import name.selvaza.building.gradle_plugins.utils.get

import org.gradle.api.Project
import ru.vyarus.gradle.plugin.quality.QualityExtension

@PublishedApi
internal class QualityConfigAction(
    private val project: Project
): (Project) -> Unit {

    override fun invoke(it: Project) {
        project.applyPlugin(FindbugsSettingsPlugin::class.java)

        project[QualityExtension::class.java].apply {
            // Checks are not registered automatically, and strict is off.
            autoRegistration = false
            // Config files are read from gradle/config under the root project directory.
            configDir = project.rootDir.resolve("gradle/config/").absolutePath
            // Everything under the build directory is excluded from checks.
            excludeSources = project.fileTree(project.buildDir)
            sourceSets = project.java.sourceSets
            strict = false
        }
    }

}
