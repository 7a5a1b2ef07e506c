/*
 * Describes a span in a source file, ordered by file path, then start line and offset, and written
 * into a JDOM element as file and line attributes.
 */
package name.selvaza.gradle_plugins.plugins.code_quality.sonar.internal

import name.selvaza.default

import org.jdom2.Element

data class SonarSourceLocation(
    val sourceFile: SonarSourceFile? = null,
    val startLine: Int? = null,
    val startLineOffset: Int? = null,
    val endLine: Int? = null,
    val endLineOffset: Int? = null,
    val message: String? = null
) : Comparable<SonarSourceLocation>, WithToXmlElement {

    /**
     * Computed once at construction from the source file; it is null when sourceFile is null.
     */
    val absolutePath: String? = sourceFile?.file?.absolutePath

    override fun compareTo(other: SonarSourceLocation): Int {
        // A null start line or offset counts as Int.MIN_VALUE, so it sorts no later than any set
        // value; end positions and message never affect ordering.
        absolutePath.default().compareTo(other.absolutePath.default()).let { if (it != 0) return it }
        (startLine ?: Int.MIN_VALUE).compareTo(other.startLine ?: Int.MIN_VALUE).let { if (it != 0) return it }
        (startLineOffset ?: Int.MIN_VALUE).compareTo(other.startLineOffset ?: Int.MIN_VALUE).let { if (it != 0) return it }
        return 0
    }

    override fun fillXmlElement(element: Element) = element.run {
        // File attributes are added only when a source file is present.
        if (sourceFile != null) {
            attr(sourceFile::absolutePath)
            attr(sourceFile::relativePath)
            attr(sourceFile::isTest)
        }
        attr(::startLine)
        attr(::startLineOffset)
        attr(::endLine)
        attr(::endLineOffset)
    }

}
