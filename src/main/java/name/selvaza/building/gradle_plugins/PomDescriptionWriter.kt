/*
 * Adds the extension's description as content of the given POM description element, or an empty
 * string when none is set.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.plusAssign

import org.w3c.dom.Element

@PublishedApi
internal class PomDescriptionWriter(
    private val extension: PublishSettingsExtension
): (Element) -> Unit {

    override fun invoke(descriptionNode: Element) {
        descriptionNode += extension.description ?: ""
    }

}
