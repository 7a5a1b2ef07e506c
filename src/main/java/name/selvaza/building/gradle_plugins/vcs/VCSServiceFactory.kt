/*
 * Ordered factory that recognizes a repository root directory and creates a service for it.
 */
package name.selvaza.building.gradle_plugins.vcs

import java.io.File

import name.selvaza.building.gradle_plugins.utils.Ordered

interface VCSServiceFactory : Ordered {
    fun isDirMatches(repositoryRootDir: File): Boolean
    fun createVCSService(repositoryRootDir: File): VCSService
}
