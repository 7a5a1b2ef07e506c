package name.selvaza.building.gradle_plugins.utils

import org.w3c.dom.Element

internal object XmlUtilsFindOrAppendElementClosure : ((Element) -> Unit) {
    // Default action: leaves the element unchanged
    override fun invoke(element: Element) {
    }
}
