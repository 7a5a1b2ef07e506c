package name.selvaza.building.gradle_plugins.artifact

import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the Artifact read for a file until a task that writes the file invalidates it.
 */
object ArtifactsCache {

    private val artifacts = ConcurrentHashMap<File, Artifact>()

    operator fun get(file: File): Artifact = artifacts.computeIfAbsent(file.absoluteFile, ::Artifact)

    /**
     * Drops the file and, for a directory, every file under it.
     */
    fun invalidate(file: File) {
        val absoluteFile = file.absoluteFile
        artifacts.keys.removeIf { it == absoluteFile || it.startsWith(absoluteFile) }
    }

}
