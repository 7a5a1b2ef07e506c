package name.selvaza.building.gradle_plugins.utils

import javax.xml.transform.Transformer

internal object XmlUtilsCreateTransformerClosure3 : ((Transformer) -> Unit) {
    // Default configuration: leaves the transformer unchanged
    override fun invoke(transformer: Transformer) {
    }
}
