/*
 * Serializes W3C DOM nodes as XML text into an Appendable through extension functions.
 * Node.writeTo picks the CDATA, comment or document writer by runtime type. The document writer
 * emits only the XML declaration. It escapes the version with XML 1.0 or 1.1 rules, chosen by the
 * document's own version.
 */
package name.selvaza.building.gradle_plugins.utils

import org.apache.commons.lang3.StringEscapeUtils
import org.w3c.dom.CDATASection
import org.w3c.dom.Comment
import org.w3c.dom.Document
import org.w3c.dom.Node

private val INDENT = ' '.repeat(2)


fun Node.writeTo(
    appendable: Appendable,
    doIndent: Boolean = false,
    baseIndent: Int = 0
) {
    when (this) {
        is CDATASection -> writeTo(appendable)
        is Comment -> writeTo(appendable)
        is Document -> writeTo(appendable, doIndent, baseIndent)
        else -> throw UnsupportedOperationException("Unsupported node type: ${this::class.java}")
    }
}

fun CDATASection.writeTo(
    appendable: Appendable
) {
    val value = this.textContent
    if (value.contains("]]>")) {
        // "]]>" can't appear inside a CDATA section, so the text is split into several sections
        // and the terminator itself is written escaped between them
        value.splitToSequence("]]>")
            .forEachIndexed { index, part ->
                if (index >= 1) appendable.append("]]&gt;")
                // For example, "a]]>b" becomes <![CDATA[a]]>]]&gt;<![CDATA[b]]>.
                appendable.append("<![CDATA[").append(part).append("]]>")
            }
    } else {
        appendable.append("<![CDATA[").append(value).append("]]>")
    }
}

fun Comment.writeTo(
    appendable: Appendable
) {
    val value = this.textContent
    // Comments have no escape form, so "a--b" is rejected here rather than written.
    if (value.contains("--")) throw IllegalStateException("'--' string (double-hyphen) must not occur within comments")
    appendable.append("<!--")
        .append(value)
        .append("-->")
}

fun Document.writeTo(
    appendable: Appendable,
    doIndent: Boolean = false,
    baseIndent: Int = 0
) {
    appendable.append("<?xml version=\"")
        .append(escapeXml(this@writeTo.xmlVersion))
        .append("\" encoding=\"UTF-8\"?>")

    // The declared encoding is read but the output is always declared as UTF-8
    this@writeTo.xmlEncoding
}

private fun Document.escapeXml(value: String?): String {
    // A null value gives an empty string, so the declaration then reads version="".
    if (value == null) return ""
    // A null or empty version uses 1.0 rules, and any other version, such as "1.1", uses 1.1
    // rules.
    if (this.xmlVersion.isNullOrEmpty() || "1.0" == this.xmlVersion) {
        return StringEscapeUtils.escapeXml10(value)
    } else {
        return StringEscapeUtils.escapeXml11(value)
    }
}
