/*
 * Provides three shared JDOM XMLOutputter instances: a pretty one, a compact one and a raw one.
 * Each is built on a format that defaultSettings sets to UTF-8, with the XML declaration and its
 * encoding written out and Unix line separators.
 */
package name.selvaza.detekt_extensions.internal._relocated.name.selvaza.gradle_plugins.dsl.utils

import name.selvaza.detekt_extensions.internal._relocated.org.jdom2.output.Format
import name.selvaza.detekt_extensions.internal._relocated.org.jdom2.output.Format.getCompactFormat
import name.selvaza.detekt_extensions.internal._relocated.org.jdom2.output.Format.getPrettyFormat
import name.selvaza.detekt_extensions.internal._relocated.org.jdom2.output.Format.getRawFormat
import name.selvaza.detekt_extensions.internal._relocated.org.jdom2.output.LineSeparator
import name.selvaza.detekt_extensions.internal._relocated.org.jdom2.output.XMLOutputter

val XML_PRETTY_OUTPUTTER = XMLOutputter(defaultSettings(getPrettyFormat()))

val XML_COMPACT_OUTPUTTER = XMLOutputter(defaultSettings(getCompactFormat()))

val XML_OUTPUTTER = XMLOutputter(defaultSettings(getRawFormat()))


/**
 * Changes the Format passed in through chained setters and returns that same object, so the format
 * of each outputter carries these settings.
 */
private fun defaultSettings(format: Format): Format =
    format
        .setEncoding("UTF-8")
        .setOmitDeclaration(false)
        .setOmitEncoding(false)
        .setLineSeparator(LineSeparator.UNIX)
