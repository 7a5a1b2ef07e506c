/*
 * Writes a source file's absolute and relative paths as attributes of a JDOM element and its
 * language as the element's text.
 */
package name.selvaza.gradle_plugins.plugins.code_quality.sonar.internal

import org.jdom2.Element

data class SonarSourceFileLanguage(
    val absolutePath: String,
    val relativePath: String,
    val language: String
) : WithToXmlElement {

    override fun fillXmlElement(element: Element) = element.run {
        attr(::absolutePath)
        attr(::relativePath)
        text = language
    }

}
