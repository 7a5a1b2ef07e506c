/*
 * Treats a directory as Git-managed when it holds a .git subdirectory, and builds a GitVCSService
 * for it.
 */
package name.selvaza.building.gradle_plugins.vcs

import java.io.File

class GitVCSServiceFactory : VCSServiceFactory {

    override fun isDirMatches(repositoryRootDir: File)
        = repositoryRootDir.resolve(".git").isDirectory

    override fun createVCSService(repositoryRootDir: File)
        = GitVCSService(repositoryRootDir)

}
