/*
 * Builds a temporary URLClassLoader over a file collection plus extra files, runs an action with
 * it and returns the action's result.
 */
package name.selvaza.building.gradle_plugins.dsl

import java.io.File
import java.net.URLClassLoader
import org.gradle.api.file.FileCollection

fun <T> FileCollection.forClassLoader(additionalFiles: Collection<File> = listOf(), action: (ClassLoader) -> T): T {
    val classLoaderURLs = sequenceOf(files.asSequence(), additionalFiles.asSequence())
        .flatten()
        .filter {
            when {
                it.isDirectory -> return@filter true
                it.isFile -> {
                    when {
                        it.name.endsWith(".pom") -> return@filter false
                        else -> return@filter true
                    }
                }
            }
            false
        }
        .map { it.toURI().toURL() }
        .toList()
    // use closes the loader whether action returns or throws.
    URLClassLoader(classLoaderURLs.toTypedArray())
        .use {
            return action(it)
        }
}
