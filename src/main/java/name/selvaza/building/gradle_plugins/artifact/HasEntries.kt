/*
 * Describes a container of named entries. Implementers supply entryNames, openStream and the class
 * and manifest sets, and the default methods build class lookups, class stream opening and
 * manifest reading on top of them.
 */
package name.selvaza.building.gradle_plugins.artifact

import java.io.InputStream
import java.util.jar.Manifest
import java.util.zip.ZipException

import name.selvaza.building.gradle_plugins.utils.classToResourcePath

interface HasEntries {

    val entryNames: Set<String>

    val classEntryNames: Set<String>

    val notClassEntryNames: Set<String>

    operator fun contains(entryName: String): Boolean = entryNames.contains(entryName)

    @Throws(ArtifactEntryNotFoundException::class, ArtifactFileNotFoundException::class, ZipException::class)
    fun openStream(entryName: String): InputStream


    val classNames: Set<String>

    fun containsClass(className: String) = classNames.contains(className)
    fun containsClass(clazz: Class<*>) = containsClass(clazz.name)

    @Throws(ArtifactEntryNotFoundException::class, ArtifactFileNotFoundException::class, ZipException::class)
    fun openStreamForClass(className: String) = openStream(classToResourcePath(className))

    @Throws(ArtifactEntryNotFoundException::class, ArtifactFileNotFoundException::class, ZipException::class)
    fun openStreamForClass(clazz: Class<*>) = openStreamForClass(clazz.name)


    val manifestMainAttributes: Map<String, String?>

    /**
     * Returns null when the file or the manifest entry is missing, while a ZipException from a
     * corrupt archive still reaches the caller.
     */
    fun readManifest(): Manifest? = try {
        // use closes the stream after parsing, even when the Manifest constructor throws.
        openStream("META-INF/MANIFEST.MF").use { Manifest(it) }
    } catch (e: ArtifactFileNotFoundException) {
        null
    } catch (e: ArtifactEntryNotFoundException) {
        null
    }

}
