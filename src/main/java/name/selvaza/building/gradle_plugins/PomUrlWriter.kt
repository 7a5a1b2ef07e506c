/*
 * Writes the extension's url into the POM url element, or an empty string when it is null.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.plusAssign

import org.w3c.dom.Element

@PublishedApi
internal class PomUrlWriter(
    private val extension: PublishSettingsExtension
): (Element) -> Unit {

    override fun invoke(urlNode: Element) {
        urlNode += extension.url ?: ""
    }

}
