/*
 * Edits the root project's IntelliJ IDEA XML configuration through Gradle's IdeaModel. setup
 * defers actions until the build has finished. processConfigs parses each XML file under .idea,
 * plus the project's .ipr and .iws files, and passes the DOM to a callback; it rewrites a file
 * only when the document's serialized text changed. writeComponentIfNotExists adds an empty named
 * component only when no checked file already holds one. The remaining helpers find components,
 * maintain string lists and configure the output transformer.
 */
package name.selvaza.building.gradle_plugins.utils

import java.io.File
import javax.xml.transform.Transformer
import org.gradle.plugins.ide.idea.model.IdeaModel
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

val IDEA_CONFIG_PROJECT_VERSION = "4"

/**
 * Actions run in Gradle's buildFinished hook, so they see the IDEA files as they stand at the end
 * of the build, not during configuration.
 */
fun IdeaModel.setup(action: (IdeaModel) -> Unit) = project.project.gradle.buildFinished { action(this) }
fun IdeaModel.setup(vararg actions: (IdeaModel) -> Unit) = project.project.gradle.buildFinished { for (action in actions) action(this) }

fun IdeaModel.processConfigs(action: Document.(Document) -> Unit) {
    val rootProject = project.project.rootProject

    // The document is serialized before and after the callback, and the file is rewritten only if
    // the two strings differ, so files the callback leaves alone are never touched.
    val processXmlFile = { xmlFile: File ->
        val document = xmlFile.parseDocument()
        val documentString = document.asString(false)
        document.action(document)

        val documentStringWasModified = documentString != document.asString(false)
        if (documentStringWasModified) {
            xmlFile.outputStream().use { outputStream ->
                createStripSpaceTransformer().withIdeaXmlConfigSettings().transform(
                    document,
                    outputStream
                )
            }
        }
    }

    rootProject.rootDir.resolve(".idea")
        .walk()
        .filter { it.isFile }
        .filter { it.name.endsWith(".xml") }
        .forEach(processXmlFile)

    // Only root-dir files named after the root project are checked, e.g. app.ipr and app.iws;
    // missing ones are dropped by the isFile filter.
    listOf("ipr", "iws")
        .map { rootProject.rootDir.resolve("${rootProject.name}.$it") }
        .filter { it.isFile }
        .forEach(processXmlFile)
}

fun IdeaModel.writeComponentIfNotExists(
    componentName: String,
    ideaConfigType: IdeaConfigType,
    xmlConfigRelativePath: String,
    wrapperNodeCreator: (Document) -> Node = { it }
) {
    val rootProject = project.project.rootProject
    val rootDir = rootProject.rootDir

    // A path counts only if it is an existing file whose parsed document has a component element
    // with this exact name attribute.
    val isXmlFileWithComponent = { xmlFile: File ->
        xmlFile.isFile && xmlFile.parseDocument().hasIdeaComponentElement(componentName)
    }


    //check in .idea dir
    val ideaDir = rootDir.resolve(".idea")
    if (ideaDir.isDirectory) {
        val xmlFile = ideaDir.resolve(xmlConfigRelativePath)
        if (!isXmlFileWithComponent(xmlFile)) {
            // If any other .xml file anywhere under .idea already holds the component, nothing is
            // written, so a component is not duplicated across files.
            val otherSimilarXmlFiles = ideaDir.walk()
                .filter { it.name.endsWith(".xml") }
                .filter { it != xmlFile }

            if (otherSimilarXmlFiles.none { isXmlFileWithComponent(it) }) {
                val document: Document
                val rootNode: Node
                // An existing target file keeps its root element; a new one gets its parent from
                // wrapperNodeCreator, which by default is the document itself, making the
                // component the document element.
                if (xmlFile.isFile) {
                    document = xmlFile.parseDocument()
                    rootNode = document.documentElement
                } else {
                    document = newDocument()
                    rootNode = wrapperNodeCreator(document)
                }

                rootNode.appendIdeaComponentElement(componentName)

                xmlFile.outputStream().use { outputStream ->
                    createTransformer().withIdeaXmlConfigSettings().transform(
                        document,
                        outputStream
                    )
                }
            }
        }
    }


    //check in root project dir
    val isComponentInIprOrIws: Boolean = IdeaConfigType.values()
        .map { "${rootProject.name}.${it.name.lowercase()}" }
        .map { rootDir.resolve(it) }
        .any { isXmlFileWithComponent(it) }

    // The candidate names come from each IdeaConfigType constant lowercased, e.g. root "app" and a
    // constant named X gives app.x.
    if (!isComponentInIprOrIws) {
        val xmlFile = rootDir.resolve("${rootProject.name}.${ideaConfigType.name.lowercase()}")
        // Here only an existing file is changed; unlike the .idea branch, no new file is created.
        if (xmlFile.isFile) {
            val document = xmlFile.parseDocument()
            document.documentElement.appendIdeaComponentElement(componentName)
            xmlFile.outputStream().use { outputStream ->
                createTransformer().withIdeaXmlConfigSettings().transform(
                    document,
                    outputStream
                )
            }
        }
    }
}


fun Document.hasIdeaComponentElement(componentName: String): Boolean {
    return findIdeaComponentElement(componentName) != null
}

/**
 * Returns the first component element whose name attribute matches, or null when none matches.
 */
fun Document.findIdeaComponentElement(componentName: String): Element? {
    val elements = getElementsByTagName("component")
    return if (elements.isNotEmpty()) {
        (0 until elements.length)
            .map { elements.item(it) }
            .filterIsInstance<Element>()
            .find { componentName == it.getAttribute("name") }
    } else {
        null
    }
}

fun Node.appendIdeaComponentElement(componentName: String) = appendElement("component", mapOf(
    "name" to componentName
))

/**
 * Example: a list holding "a" and "b", given ["b","c"], gains an item "c". Items are then indexed
 * 0, 1 and 2, size becomes 3, and the result is true.
 */
fun Node.addIdeaListStringValuesIfNotContains(values: Iterable<String>): Boolean {
    var wasChanged = false
    val listNode = findOrAppendElement("list") {
        wasChanged = true
    }

    val items = listNode.getChildElements("item").toMutableList()
    values.forEach { value ->
        if (items.none { value == it.getAttribute("itemvalue") }) {
            items.add(listNode.appendElement("item", mapOf(
                "class" to "java.lang.String",
                "itemvalue" to value
            )))
            wasChanged = true
        }
    }

    if (wasChanged) {
        items.forEachIndexed { index, element ->
            element.setAttribute("index", "$index")
        }
    }

    // Size is set even when nothing changed, so it always matches the item count.
    listNode.setAttribute("size", "${items.count()}")

    return wasChanged
}


/**
 * apply returns the same transformer, so it can be chained straight into transform.
 */
fun <T : Transformer> T.withIdeaXmlConfigSettings() = apply {
    setOutputProperty("standalone", "yes")
    setOutputProperty("encoding", "UTF-8")
    setOutputProperty("method", "xml")
    withIndention(indentSize = 2)
}
