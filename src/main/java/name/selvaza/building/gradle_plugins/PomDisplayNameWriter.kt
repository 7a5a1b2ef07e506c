/*
 * Fills the POM name element, falling back from the extension's displayName to the project's
 * displayName, then to the project name.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.plusAssign

import org.gradle.api.Project
import org.w3c.dom.Element

@PublishedApi
internal class PomDisplayNameWriter(
    private val extension: PublishSettingsExtension,
    private val rootElement: Element,
    private val project: Project
): (Element) -> Unit {

    override fun invoke(nameNode: Element) {
        nameNode += extension.displayName ?: project.displayName ?: project.name
    }

}
