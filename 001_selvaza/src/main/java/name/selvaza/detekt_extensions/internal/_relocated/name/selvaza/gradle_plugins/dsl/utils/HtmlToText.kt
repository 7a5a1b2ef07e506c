/*
 * Renders an HTML string as plain text with the Jericho renderer, keeping link URLs and alternate
 * text, using "\n" newlines and two-space indents, and trimming newlines at both ends.
 */
package name.selvaza.detekt_extensions.internal._relocated.name.selvaza.gradle_plugins.dsl.utils

import name.selvaza.detekt_extensions.internal._relocated.name.selvaza.gradle_plugins_kotlin_dsl.internal._relocated.net.htmlparser.jericho.Source
import kotlin.math.min

fun htmlToText(html: String, maxLength: Int = 98): String = Source(html)
    .renderer
    .setMaxLineLength(maxLength)
    .setHRLineLength(min(maxLength, 40))
    .setConvertNonBreakingSpaces(true)
    .setIncludeFirstElementTopMargin(false)
    .setIncludeHyperlinkURLs(true)
    .setIncludeAlternateText(true)
    .setNewLine("\n")
    .setBlockIndentSize(2)
    .setListIndentSize(2)
    .setTableCellSeparator(" | ")
    .toString()
    .trim('\n')
