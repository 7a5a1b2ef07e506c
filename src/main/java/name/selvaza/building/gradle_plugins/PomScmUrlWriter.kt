/*
 * Appends a url child to the POM scm element, holding the extension's scmUrl or an empty string
 * when it is null.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.appendElement
import name.selvaza.building.gradle_plugins.utils.plusAssign

import org.w3c.dom.Element

@PublishedApi
internal class PomScmUrlWriter(
    private val extension: PublishSettingsExtension
): (Element) -> Unit {

    override fun invoke(scmNode: Element) {
        val urlElement = scmNode.appendElement("url")
        urlElement += extension.scmUrl ?: ""
    }

}
