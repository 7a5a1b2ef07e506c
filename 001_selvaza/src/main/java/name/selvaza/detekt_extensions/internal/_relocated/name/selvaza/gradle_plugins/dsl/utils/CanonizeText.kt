/*
 * Normalizes a block of text for display: it removes carriage returns, expands tabs into tabSize
 * spaces, trims newlines at both ends and trailing spaces on each line, removes the indentation
 * shared by all non-empty lines, and collapses runs of blank lines. Null input yields null.
 */
package name.selvaza.detekt_extensions.internal._relocated.name.selvaza.gradle_plugins.dsl.utils

import name.selvaza.detekt_extensions.internal._relocated.name.selvaza.nullIfEmpty
import kotlin.math.min

private val severalNewLinesRegex = Regex("\n{3,}")

fun canonizeText(value: String?, tabSize: Int = 4): String? {
    if (value == null) return null

    var result = value
        .replace("\r", "")
        .replace("\t", " ".repeat(tabSize))
        .trim('\n')
        .nullIfEmpty()
        ?: return null

    val lines = result.splitToSequence('\n')
        .map { it.trimEnd() }
        .toMutableList()

    // Smallest indentation among non-empty lines, -1 if there are none
    val linesShiftLength =
        lines.fold(-1) { shift, line ->
            if (line.isNotEmpty()) {
                // Never -1, because trimEnd has already removed trailing spaces, so a non-empty
                // line holds a non-space character.
                val lineShift = line.indexOfFirst { it != ' ' }
                if (shift >= 0) min(shift, lineShift) else lineShift
            } else {
                shift
            }
        }
    // For example, the lines "    a" and "      b" give a shift of 4, leaving "a" and "  b".
    if (linesShiftLength > 0) {
        lines.indices.forEach { index ->
            val line = lines[index]
            if (line.isNotEmpty()) {
                lines[index] = line.substring(linesShiftLength)
            }
        }
    }

    result = lines
        .joinToString("\n")
        .nullIfEmpty()
        ?: return null

    // Two or more blank lines in a row become a single blank line.
    result = result.replace(severalNewLinesRegex, "\n\n")

    return result
}
