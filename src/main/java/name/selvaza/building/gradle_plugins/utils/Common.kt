/*
 * Utility functions that read classpath resources through one shared class loader, convert between
 * class names and ".class" resource paths, and walk directories for class files. They also build
 * concurrent sets and read environment variables with fallback names. Reflective helpers locate a
 * field in a class or its superclasses through getDeclaredFieldFromHierarchy, override access
 * checks, then read or write it. The addURL method of URLClassLoader is resolved once, lazily, and
 * reused for every doAddURL call.
 */
package name.selvaza.building.gradle_plugins.utils

import io.github.lukehutch.fastclasspathscanner.FastClasspathScanner
import java.io.File
import java.io.InputStream
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.net.URL
import java.net.URLClassLoader
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * Every resource lookup here goes through the loader of ResourcesLoader, so resources must be
 * visible to that loader.
 */
val RESOURCES_CLASS_LOADER: ClassLoader = ResourcesLoader::class.java.classLoader


/**
 * The stream is closed by use even if action throws, and action's result is returned. A missing
 * resource raises IllegalStateException instead of passing null to action.
 */
inline fun <T> forResourceStream(resourceName: String, action: (InputStream) -> T): T {
    RESOURCES_CLASS_LOADER.getResourceAsStream(resourceName).use { stream ->
        if (stream == null) throw IllegalStateException("$resourceName - resource not found")
        return action(stream)
    }
}

fun classToResourcePath(className: String) = className.replace('.', '/') + ".class"
fun classToResourcePath(clazz: Class<*>) = classToResourcePath(clazz.name)
/**
 * Example: "/com/x/Foo.class" becomes ".com.x.Foo.class", then trimming gives "com.x.Foo.class",
 * and dropping the six characters of ".class" gives "com.x.Foo". Both slash styles are accepted.
 */
fun resourcePathToClassName(path: String) = path.replace('/', '.').replace('\\', '.').trim('.').let { it.substring(0, it.length - ".class".length) }


/**
 * Recurses top-down through all subdirectories. Directories whose names end in ".class" are
 * dropped by the isFile filter.
 */
fun forEachClassFile(classesDir: File, action: (File) -> Unit) {
    classesDir
        .walk()
        .filter { it.name.endsWith(".class") }
        .filter(File::isFile)
        .forEach(action)
}


/**
 * Backed by ConcurrentHashMap, so the set can be used from several threads and rejects null
 * elements.
 */
fun <T> concurrentSetOf(): MutableSet<T> = Collections.newSetFromMap(ConcurrentHashMap<T, Boolean>())

fun <T> concurrentSetOf(vararg elements: T) = concurrentSetOf<T>().apply { addAll(elements) }


/**
 * Names are tried in order, primary first. The sequence is lazy, so variables after the first one
 * found are not read.
 */
fun getEnvOrNull(name: String, vararg fallbackNames: String): String? {
    return (sequenceOf(name) + fallbackNames.asSequence())
        .mapNotNull { System.getenv(it) }
        .firstOrNull()
}

fun getRequiredEnv(name: String, vararg fallbackNames: String): String {
    getEnvOrNull(name, *fallbackNames)?.let { return it }
    throw IllegalStateException("Required environment variable is not set: $name (fallback: ${fallbackNames.joinToString(", ")})")
}


/**
 * The type bound O : C ties obj to the receiver class. Private and inherited fields are found
 * because the lookup climbs the hierarchy.
 */
fun <C : Any, O : C> Class<C>.getField(obj: O, name: String): Any? {
    val field = getDeclaredFieldFromHierarchy(name)
    field.isAccessible = true
    return field.get(obj)
}

fun <C : Any, O : C> Class<C>.setField(obj: O, name: String, value: Any?) {
    val field = getDeclaredFieldFromHierarchy(name)
    field.isAccessible = true
    field.set(obj, value)
}

/**
 * The primitive overloads call the matching typed setter, such as setBoolean. Kotlin picks them
 * for primitive arguments, avoiding boxing.
 */
fun <C : Any, O : C> Class<C>.setField(obj: O, name: String, value: Boolean) {
    val field = getDeclaredFieldFromHierarchy(name)
    field.isAccessible = true
    field.setBoolean(obj, value)
}

fun <C : Any, O : C> Class<C>.setField(obj: O, name: String, value: Byte) {
    val field = getDeclaredFieldFromHierarchy(name)
    field.isAccessible = true
    field.setByte(obj, value)
}

fun <C : Any, O : C> Class<C>.setField(obj: O, name: String, value: Char) {
    val field = getDeclaredFieldFromHierarchy(name)
    field.isAccessible = true
    field.setChar(obj, value)
}

fun <C : Any, O : C> Class<C>.setField(obj: O, name: String, value: Short) {
    val field = getDeclaredFieldFromHierarchy(name)
    field.isAccessible = true
    field.setShort(obj, value)
}

fun <C : Any, O : C> Class<C>.setField(obj: O, name: String, value: Int) {
    val field = getDeclaredFieldFromHierarchy(name)
    field.isAccessible = true
    field.setInt(obj, value)
}

fun <C : Any, O : C> Class<C>.setField(obj: O, name: String, value: Long) {
    val field = getDeclaredFieldFromHierarchy(name)
    field.isAccessible = true
    field.setLong(obj, value)
}

fun <C : Any, O : C> Class<C>.setField(obj: O, name: String, value: Float) {
    val field = getDeclaredFieldFromHierarchy(name)
    field.isAccessible = true
    field.setFloat(obj, value)
}

fun <C : Any, O : C> Class<C>.setField(obj: O, name: String, value: Double) {
    val field = getDeclaredFieldFromHierarchy(name)
    field.isAccessible = true
    field.setDouble(obj, value)
}


/**
 * Asks FastClasspathScanner, with an empty scan spec and limited to this loader, for its
 * deduplicated classpath roots.
 */
fun ClassLoader.getClasspathElements(): List<File> {
    return FastClasspathScanner("")
        .overrideClassLoaders(this)
        .uniqueClasspathElements
        .toList()
}

// URLClassLoader.addURL is protected, so it is called reflectively
private val addURLMethod by lazy { URLClassLoader::class.java.getDeclaredMethod("addURL", URL::class.java).apply { isAccessible = true } }
/**
 * Adds url to this loader's search path for later class and resource lookups.
 */
fun URLClassLoader.doAddURL(url: URL) {
    addURLMethod.invoke(this, url)
}


/**
 * getDeclaredField only sees fields declared on that exact class, so the loop steps to each
 * superclass in turn. Once Object also lacks the field, the last NoSuchFieldException is rethrown.
 */
fun Class<*>.getDeclaredFieldFromHierarchy(name: String): Field {
    var currentClass: Class<*> = this
    while (true) {
        try {
            return currentClass.getDeclaredField(name)
        } catch (e: NoSuchFieldException) {
            if (Any::class.java == currentClass) throw e
            currentClass = currentClass.superclass
        }
    }
}


/**
 * True only when the class is not an interface, abstract, enum, primitive, array, anonymous, local
 * or synthetic.
 */
fun Class<*>.isConcreteClass() = !isInterface
    && !Modifier.isAbstract(modifiers)
    && !isEnum
    && !isPrimitive
    && !isArray
    && !isAnonymousClass
    && !isLocalClass
    && !isSynthetic


/**
 * Example: 'a'.repeat(3) appends 'a' three times and returns "aaa". A negative n throws
 * IllegalArgumentException.
 */
fun Char.repeat(n: Int): String {
    require(n >= 0) { "Count 'n' must be non-negative, but was $n." }
    return when (n) {
        0 -> ""
        1 -> this.toString()
        else -> StringBuilder().apply { (0 until n).forEach { append(this@repeat) } }.toString()
    }
}
