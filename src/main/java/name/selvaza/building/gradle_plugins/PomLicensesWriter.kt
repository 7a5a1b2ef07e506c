/*
 * Appends one license element per configured license to the given node, each with name, url and
 * distribution children.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.appendElement
import name.selvaza.building.gradle_plugins.utils.plusAssign

import org.w3c.dom.Element

@PublishedApi
internal class PomLicensesWriter(
    private val extension: PublishSettingsExtension
): (Element) -> Unit {

    override fun invoke(licensesNode: Element) {
        // Copied into a mutable list so the default entry can be added without touching the
        // extension's own list.
        val licenses = extension.licenses.toMutableList()
        // With no licenses configured, exactly one Unlicense entry is written instead.
        if (licenses.isEmpty()) {
            licenses.add(PublishSettingsExtension.LicenseInfo("Unlicense", "http://unlicense.org/"))
        }

        for (license in licenses) {
            licensesNode.appendElement("license").apply {
                appendElement("name") += license.name
                appendElement("url") += license.url
                appendElement("distribution") += license.distribution
            }
        }
    }

}
