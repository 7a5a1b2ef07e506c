/*
 * Merges several artifacts into one view of their entries. On first use it builds an index from
 * each entry name to the artifact that holds it, and sends each stream request to that artifact.
 */
package name.selvaza.building.gradle_plugins.artifact

import java.io.File
import java.io.InputStream
import java.util.TreeMap
import java.util.zip.ZipException

data class CachedArtifactsCollection(private val artifacts: Set<Artifact>) : BaseHasEntries() {

    /**
     * Each file is resolved through ArtifactsCache, and collecting into a set drops artifacts that
     * compare equal.
     */
    constructor(files: Iterable<File>) : this(files.mapTo(mutableSetOf()) { file -> ArtifactsCache[file] })


    // When several artifacts contain the same entry, the last one wins
    val entryMapping: Map<String, Artifact> by lazy(LazyThreadSafetyMode.NONE) {
        // A TreeMap keeps the keys sorted, so entryNames iterates in alphabetical order.
        val result: MutableMap<String, Artifact> = TreeMap()
        artifacts.forEach { artifact ->
            artifact.entryNames.forEach { entryName ->
                result[entryName] = artifact
            }
        }
        result
    }

    override val entryNames: Set<String> by lazy(LazyThreadSafetyMode.NONE) { entryMapping.keys }


    /**
     * An entry that no artifact holds raises ArtifactEntryNotFoundException instead of returning
     * null.
     */
    @Throws(ZipException::class)
    override fun openStream(entryName: String): InputStream =
        entryMapping[entryName]?.openStream(entryName)
            ?: throw ArtifactEntryNotFoundException("Artifact entry not found: $entryName")


}
