/*
 * Extension functions on a JDOM Element that store any value as a string attribute by calling
 * toString, and return the element so calls can be chained. getOrCreateChild returns an existing
 * child, or builds, fills in and appends a new one. The namespace variants use the same namespace
 * for the element and for all of its attributes.
 */
package name.selvaza.detekt_extensions.internal._relocated.name.selvaza

import name.selvaza.detekt_extensions.internal._relocated.org.jdom2.Element
import name.selvaza.detekt_extensions.internal._relocated.org.jdom2.Namespace

fun Element.setAttribute(name: String, value: Any): Element {
    setAttribute(name, value.toString())
    return this
}

fun Element.setAttribute(name: String, value: Any, ns: Namespace?): Element {
    setAttribute(name, value.toString(), ns)
    return this
}

fun Element.setAttributes(attrs: Map<String, Any>): Element {
    attrs.forEach { name, value -> setAttribute(name, value) }
    return this
}

fun Element.setAttributes(attrs: Map<String, Any>, ns: Namespace?): Element {
    attrs.forEach { name, value -> setAttribute(name, value, ns) }
    return this
}


/**
 * With attributes given, the first child with this name whose attributes all match as strings
 * wins, so mapOf("id" to 1) matches id="1"; with none given, the first child with this name wins.
 */
fun Element.getOrCreateChild(name: String, attrs: Map<String, Any> = emptyMap()): Element =
    if (attrs.isNotEmpty()) {
        getChildren(name).find { child ->
            attrs.all { (name, expectedValue) -> expectedValue.toString() == child.getAttributeValue(name) }
        }
    } else {
        getChild(name)
    } ?: Element(name).setAttributes(attrs).also { addContent(it) }

fun Element.getOrCreateChild(name: String, ns: Namespace?, attrs: Map<String, Any> = emptyMap()): Element =
    if (attrs.isNotEmpty()) {
        getChildren(name, ns).find { child ->
            attrs.all { (name, expectedValue) -> expectedValue.toString() == child.getAttributeValue(name, ns) }
        }
    } else {
        getChild(name, ns)
    } ?: Element(name, ns).setAttributes(attrs, ns).also { addContent(it) }
