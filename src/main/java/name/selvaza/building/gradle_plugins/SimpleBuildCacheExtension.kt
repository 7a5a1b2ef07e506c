/*
 * Holds a build cache location: a base directory, by default build-cache under the project
 * directory, and a version whose URI-encoded text names the subdirectory.
 */
package name.selvaza.building.gradle_plugins

import java.io.File

import name.selvaza.building.gradle_plugins.dsl.encodeURIComponent

import org.gradle.api.Project

@OpenClass
public class SimpleBuildCacheExtension(project: Project) {

    public var baseDir: File = project.projectDir.resolve("build-cache")
        set(value) {
            // Stored absolute, so a relative value resolves against the working directory.
            field = value.absoluteFile
        }


    private companion object {
        const val DEFAULT_VERSION = "1"
    }

    public var version: Any = DEFAULT_VERSION

    /**
     * Computed on each read; with the default version "1", it is baseDir/1.
     */
    public val dir: File get() = baseDir.resolve(version.toString().encodeURIComponent())

}
