/*
 * For each developer in the extension, in list order, appends a developer element with id, name
 * and email children to the given node; an empty list adds nothing.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.appendElement
import name.selvaza.building.gradle_plugins.utils.plusAssign

import org.w3c.dom.Element

@PublishedApi
internal class PomDevelopersWriter(
    private val extension: PublishSettingsExtension
): (Element) -> Unit {

    override fun invoke(developersNode: Element) {
        for (developer in extension.developers) {
            developersNode.appendElement("developer").apply {
                appendElement("id") += developer.id
                appendElement("name") += developer.name
                appendElement("email") += developer.email
            }
        }
    }

}
