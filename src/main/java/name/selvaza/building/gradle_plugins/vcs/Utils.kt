/*
 * Resolves a Gradle project's version-control service. Factories load once through ServiceLoader
 * and are sorted by Ordered. getVCSService climbs upward from the project root directory, and the
 * first factory that accepts a directory creates the service. forVCSService skips its action when
 * no factory matches.
 */
package name.selvaza.building.gradle_plugins.vcs

import java.util.ServiceLoader

import name.selvaza.building.gradle_plugins.utils.RESOURCES_CLASS_LOADER

import org.gradle.api.Project
import org.slf4j.LoggerFactory

val VCS_SERVICE_FACTORIES = ServiceLoader.load(
    VCSServiceFactory::class.java,
    RESOURCES_CLASS_LOADER
).toList().sorted().also {
    if (it.isEmpty()) {
        LoggerFactory.getLogger(VCSServiceFactory::class.java)
            .error("Instances of ${VCSServiceFactory::class.java} are not registered")
    }
}

fun Project.getVCSService(): VCSService? {
    var repositoryRootDir = rootDir.absoluteFile
    while (true) {
        val factory = VCS_SERVICE_FACTORIES.firstOrNull { it.isDirMatches(repositoryRootDir) }
        if (factory != null) {
            return factory.createVCSService(repositoryRootDir)
        }

        // Reaching the filesystem root, where parentFile is null, ends the search with null.
        val parentDir = repositoryRootDir.parentFile ?: return null
        if (repositoryRootDir == parentDir) return null

        repositoryRootDir = parentDir
    }
}

fun Project.forVCSService(action: (VCSService) -> Unit) {
    val vcsService = getVCSService()
        ?: return
    action(vcsService)
}
