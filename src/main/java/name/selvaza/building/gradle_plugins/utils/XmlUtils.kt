/*
 * Wraps the JAXP DOM parser, XSLT transformer and XPath factories in top-level functions and
 * Kotlin extensions for building, searching, serializing and transforming XML. One namespace-aware
 * DocumentBuilder, one TransformerFactory and one XPathFactory are created when the file's class
 * loads and are shared by every call. newDocument, parseDocument and transformToDocument all get
 * their documents from that single builder. Transformers are either compiled from a stylesheet
 * source or created as identity transformers, then tuned by a configurer lambda before being
 * returned. The NodeList helpers let DOM lists use Kotlin collection idioms, and the child-search
 * and append helpers build on them.
 */
package name.selvaza.building.gradle_plugins.utils

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.io.Reader
import java.io.StringWriter
import java.io.Writer
import javax.xml.parsers.DocumentBuilder
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import javax.xml.transform.OutputKeys
import javax.xml.transform.Source
import javax.xml.transform.Transformer
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMResult
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import javax.xml.transform.stream.StreamSource
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathExpression
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.w3c.dom.Text

@Suppress("PrivatePropertyName")
private val documentBuilderFactory: DocumentBuilderFactory = DocumentBuilderFactory.newInstance().apply {
    // With namespace awareness, parsed elements get a localName, which getChildElements uses to
    // match prefixed tags.
    isNamespaceAware = true
    // External entities are not resolved while parsing
    try {
        // Both calls share one try block, so if the first throws, the second is not attempted and
        // the factory stays usable with its defaults.
        setFeature("http://xml.org/sax/features/external-general-entities", false)
        setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    } catch (e: ParserConfigurationException) {
        // the parser doesn't support these features
    }
}

@Suppress("PrivatePropertyName")
private val documentBuilder: DocumentBuilder = documentBuilderFactory.newDocumentBuilder()

@Suppress("PrivatePropertyName")
private val transformerFactory = TransformerFactory.newInstance()!!

@Suppress("PrivatePropertyName")
private val xpathFactory = XPathFactory.newInstance()!!


/**
 * Used by withIndention when no size is passed, and by the indenting asString transformer.
 */
const val DEFAULT_INDENT_SIZE = 4

fun newDocument(): Document {
    return documentBuilder.newDocument()
}

fun parseDocument(file: File): Document {
    return documentBuilder.parse(file)
}

/**
 * The member and extension forms both compile to a static method taking a File, so one needs a
 * distinct JVM name.
 */
@JvmName("parseFileDocument")
fun File.parseDocument(): Document = parseDocument(this)


/**
 * With no source, the factory returns an identity transformer that copies input unchanged;
 * otherwise it compiles the given stylesheet. The configurer runs before returning, so output
 * properties are already set.
 */
fun createTransformer(source: Source? = null, configurer: Transformer.() -> Unit = {}): Transformer {
    val transformer = if (source != null) transformerFactory.newTransformer(source) else transformerFactory.newTransformer()
    configurer(transformer)
    return transformer
}

fun createTransformer(reader: Reader, configurer: Transformer.() -> Unit = {}): Transformer = createTransformer(
    StreamSource(reader),
    configurer
)

fun createTransformer(inputStream: InputStream, configurer: Transformer.() -> Unit = {}): Transformer = createTransformer(
    StreamSource(inputStream),
    configurer
)

fun createTransformer(node: Node, configurer: Transformer.() -> Unit = {}): Transformer = createTransformer(
    DOMSource(node),
    configurer
)

/**
 * The stylesheet is read while the transformer is built, so `use` can close the stream right
 * afterwards.
 */
fun createTransformer(clazz: Class<*>, resourceName: String, configurer: Transformer.() -> Unit = {}): Transformer {
    val resourceAsStream = clazz.getResourceAsStream(resourceName)
    return if (resourceAsStream != null) {
        resourceAsStream.use { createTransformer(it, configurer) }
    } else {
        // A missing resource fails here with its name, instead of passing a null stream on to
        // StreamSource.
        throw IllegalStateException("Resource can't be found: $resourceName for $clazz")
    }
}

fun createTransformer(classLoader: ClassLoader, resourceName: String, configurer: Transformer.() -> Unit = {}): Transformer {
    // ClassLoader names are always taken from the classpath root, with no leading slash, unlike
    // the Class-relative overload.
    val resourceAsStream = classLoader.getResourceAsStream(resourceName)
    return if (resourceAsStream != null) {
        resourceAsStream.use { createTransformer(it, configurer) }
    } else {
        throw IllegalStateException("Resource can't be found: $resourceName")
    }
}

fun createStripSpaceTransformer(configurer: Transformer.() -> Unit = {}): Transformer {
    // The leading slash makes the name resolve from the classpath root rather than from the
    // package of ClassLoaderProvider.
    return createTransformer(ClassLoaderProvider::class.java, "/strip-spaces.xslt", configurer)
}


fun compileXPath(expression: String): XPathExpression {
    // Each call gets a new XPath object; the compiled expression can be reused with the evaluateAs
    // helpers.
    return xpathFactory.newXPath().compile(expression)
}


fun Node.remove(): Node {
    // A node without a parent makes this throw a NullPointerException. The node is returned so it
    // can be reinserted elsewhere.
    parentNode.removeChild(this)
    return this
}


@Suppress("PrivatePropertyName")
private val asStringTransformer = createTransformer()

@Suppress("PrivatePropertyName")
private val asStringTransformerWithIndention = createTransformer().withIndention()

fun Node.asString(doIndent: Boolean = false): String {
    return StringWriter().use {
        val transformer = if (doIndent) asStringTransformerWithIndention else asStringTransformer
        transformer.transform(DOMSource(this), StreamResult(it))
        it.toString()
    }
}


/**
 * Only direct children are checked, in document order. The result is a separate list, so removing
 * returned nodes does not shift indices the way a live NodeList would.
 */
inline fun Node.getChildNodes(predicate: (Node) -> Boolean): List<Node> {
    val result = mutableListOf<Node>()

    val childNodes = childNodes
    if (childNodes.isNotEmpty()) {
        for (index in 0 until childNodes.length) {
            val childNode = childNodes.item(index)
            if (predicate(childNode)) {
                result += childNode
            }
        }
    }

    return result
}

@Suppress("UNCHECKED_CAST")
fun Node.getChildElements(tagName: String): List<Element> {
    // Matching either name finds both <dependency> and <m:dependency> for "dependency". Elements
    // made with createElement have a null localName, so for them only tagName counts. The cast
    // holds because only Elements pass the predicate.
    return getChildNodes { it is Element && (it.tagName == tagName || it.localName == tagName) } as List<Element>
}

fun Node.appendElement(tagName: String, attrs: Map<String, Any> = emptyMap()): Element {
    // A Document has a null ownerDocument, so the node itself is used when it is the Document.
    val ownerDocument: Document = if (this is Document) this else this.ownerDocument
    // createElement gives a namespace-less element, which findElement later matches by tagName.
    val element = ownerDocument.createElement(tagName)
    // Values pass through toString, so mapOf("version" to 2) writes version="2".
    attrs.forEach { name, value ->
        element.setAttribute(name, value.toString())
    }
    appendChild(element)
    return element
}

fun Node.appendTextNode(data: String): Text {
    val ownerDocument: Document = if (this is Document) this else this.ownerDocument
    val textNode = ownerDocument.createTextNode(data)
    appendChild(textNode)
    return textNode
}

fun Node.findElement(tagName: String, attrs: Map<String, Any> = emptyMap()): Element? {
    for (element in getChildElements(tagName)) {
        // An empty attrs map makes the first child with that tag match. Values are compared as
        // strings, so 2 matches "2".
        if (attrs.all { (name, value) -> element.getAttribute(name) == value.toString() }) {
            return element
        }
    }
    return null
}

/**
 * Because appending uses the same tag and attrs, a repeat call finds the element created earlier.
 * onCreate runs only on new elements, so it never alters an existing match.
 */
fun Node.findOrAppendElement(tagName: String, attrs: Map<String, Any> = emptyMap(), onCreate: Element.() -> Unit = {}): Element {
    val element = findElement(tagName, attrs)
    return if (element != null) {
        element
    } else {
        val newElement = appendElement(tagName, attrs)
        onCreate(newElement)
        newElement
    }
}

// shortcuts
operator fun Node.plusAssign(node: Node) {
    // Enables `parent += child`. Appending a node that is already in the tree moves it.
    appendChild(node)
}

operator fun Node.plusAssign(text: String) {
    appendTextNode(text)
}


fun NodeList.isEmpty() = length == 0
fun NodeList.isNotEmpty() = length != 0


/**
 * NodeList is not Iterable, so items are read by index; the range's length is taken once, before
 * the loop starts.
 */
inline fun NodeList.forEach(action: (Node) -> Unit) {
    if (isNotEmpty()) {
        for (index in 0 until length) {
            action(item(index))
        }
    }
}

inline fun NodeList.firstOrNull(predicate: (Node) -> Boolean): Node? {
    if (isNotEmpty()) {
        for (index in 0 until length) {
            val item = item(index)
            if (predicate(item)) {
                return item
            }
        }
    }
    return null
}

inline fun NodeList.any(predicate: (Node) -> Boolean): Boolean {
    if (isNotEmpty()) {
        for (index in 0 until length) {
            val item = item(index)
            if (predicate(item)) {
                return true
            }
        }
    }
    return false
}

/**
 * Returns true for an empty list, like Kotlin's all.
 */
inline fun NodeList.all(predicate: (Node) -> Boolean): Boolean {
    if (isNotEmpty()) {
        for (index in 0 until length) {
            val item = item(index)
            if (!predicate(item)) {
                return false
            }
        }
    }
    return true
}

/**
 * Copies the items into a snapshot that later tree changes do not affect.
 */
fun NodeList.toList(): List<Node> {
    val result = mutableListOf<Node>()
    if (isNotEmpty()) {
        for (index in 0 until length) {
            val item = item(index)
            result += item
        }
    }
    return result
}


fun XPathExpression.evaluateAsBoolean(item: Any): Boolean {
    // XPath boolean conversion applies, so a non-empty node-set or "count(//a) > 0" with a
    // matching node yields true.
    return evaluate(item, XPathConstants.BOOLEAN) as Boolean
}

fun XPathExpression.evaluateAsString(item: Any): String? {
    // The safe cast yields null rather than throwing if the result is not a String.
    return evaluate(item, XPathConstants.STRING) as? String
}

fun XPathExpression.evaluateAsNodeList(item: Any): NodeList {
    // An expression whose result is not a node-set makes evaluate throw an
    // XPathExpressionException.
    return evaluate(item, XPathConstants.NODESET) as NodeList
}


/**
 * setOutputProperty rejects unknown property names with IllegalArgumentException; swallowing it
 * lets vendor-specific keys be tried.
 */
fun Transformer.tryToSetOutputProperty(name: String, value: String?) {
    try {
        setOutputProperty(name, value)
    } catch (e: IllegalArgumentException) {
        // nothing to do
    }
}

fun <T : Transformer> T.withIndention(indentSize: Int = DEFAULT_INDENT_SIZE): T {
    // Zero or a negative size sets indent to "no" and skips the amount. withIndention(2) sets
    // indent to "yes" and both vendor keys to "2".
    setOutputProperty(OutputKeys.INDENT, if (indentSize >= 1) "yes" else "no")
    if (indentSize >= 1) {
        for (indentPropertyName in arrayOf("{http://xml.apache.org/xslt}indent-amount", "{http://saxon.sf.net/}indent-spaces")) {
            tryToSetOutputProperty(indentPropertyName, indentSize.toString())
        }
    }
    return this
}


inline fun Transformer.transformToString(reader: Reader): String = transformToString(StreamSource(reader))
inline fun Transformer.transformToString(inputStream: InputStream): String = transformToString(StreamSource(inputStream))
fun Transformer.transformToString(node: Node): String = transformToString(DOMSource(node))
fun Transformer.transformToString(source: Source): String {
    return StringWriter().use {
        transform(source, StreamResult(it))
        it.toString()
    }
}

inline fun Transformer.transformToDocument(reader: Reader): Document = transformToDocument(StreamSource(reader))
inline fun Transformer.transformToDocument(inputStream: InputStream): Document = transformToDocument(StreamSource(inputStream))
fun Transformer.transformToDocument(node: Node): Document = transformToDocument(DOMSource(node))
fun Transformer.transformToDocument(source: Source): Document {
    // A fresh document from the shared builder receives the output through DOMResult.
    val document = newDocument()
    transform(source, DOMResult(document))
    return document
}

inline fun Transformer.transform(reader: Reader, writer: Writer) = transform(StreamSource(reader), writer)
inline fun Transformer.transform(inputStream: InputStream, writer: Writer) = transform(StreamSource(inputStream), writer)
fun Transformer.transform(node: Node, writer: Writer) = transform(DOMSource(node), writer)
/**
 * The writer is not closed here; the caller keeps ownership of it.
 */
fun Transformer.transform(source: Source, writer: Writer) {
    transform(source, StreamResult(writer))
}

inline fun Transformer.transform(reader: Reader, outputStream: OutputStream) = transform(StreamSource(reader), outputStream)
inline fun Transformer.transform(inputStream: InputStream, outputStream: OutputStream) = transform(StreamSource(inputStream), outputStream)
fun Transformer.transform(node: Node, outputStream: OutputStream) = transform(DOMSource(node), outputStream)
/**
 * The stream is neither flushed nor closed here; the caller handles both.
 */
fun Transformer.transform(source: Source, outputStream: OutputStream) {
    transform(source, StreamResult(outputStream))
}
