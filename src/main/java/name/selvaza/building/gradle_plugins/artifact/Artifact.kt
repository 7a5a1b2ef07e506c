/*
 * Lists and opens the files inside a directory or a zip archive. Entry names are '/'-separated
 * relative paths, collected sorted on first access, while openStream goes to the file system or
 * the zip on every call. A missing file gives no entries from entryNames but an exception from
 * openStream.
 */
package name.selvaza.building.gradle_plugins.artifact

import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStream
import java.util.TreeSet
import java.util.zip.ZipFile

/**
 * The entries of a classes directory or of an archive file, read once.
 */
class Artifact(file: File) : BaseHasEntries() {

    val file: File = file.absoluteFile

    override val entryNames: Set<String> by lazy(LazyThreadSafetyMode.NONE) {
        when {
            // On Windows a relative path with backslashes such as a\A.class becomes a/A.class, the
            // form zip entry names use.
            this.file.isDirectory -> this.file.walk()
                .filter { it.isFile }
                .mapTo(TreeSet()) { it.toRelativeString(this.file).replace(File.separatorChar, '/') }
            this.file.isFile -> ZipFile(this.file).use { zip ->
                zip.entries().asSequence().filter { !it.isDirectory }.mapTo(TreeSet()) { it.name }
            }
            else -> emptySet<String>()
        }
    }

    override fun openStream(entryName: String): InputStream {
        if (!file.exists()) throw ArtifactFileNotFoundException("Artifact file not found: $file")
        if (file.isDirectory) {
            val entryFile = file.resolve(entryName)
            if (!entryFile.isFile) throw ArtifactEntryNotFoundException("Artifact entry not found: $entryName in $file")
            return entryFile.inputStream()
        }
        ZipFile(file).use { zip ->
            val entry = zip.getEntry(entryName) ?: throw ArtifactEntryNotFoundException("Artifact entry not found: $entryName in $file")
            // The bytes are copied out before use closes the zip, so the returned stream stays
            // readable.
            return ByteArrayInputStream(zip.getInputStream(entry).use { it.readBytes() })
        }
    }

}
