/*
 * Contract for one repository: its root directory, the current commit's time (which may throw
 * IOException), and version calculation from extension settings.
 */
package name.selvaza.building.gradle_plugins.vcs

import java.io.File
import java.io.IOException
import java.time.LocalDateTime

import name.selvaza.building.gradle_plugins.VCSAutoVersionExtension

interface VCSService {
    val repositoryRootDir: File
    @get:Throws(IOException::class)
    val currentCommitDateTime: LocalDateTime?

    fun calculateVersion(vcsAutoVersion: VCSAutoVersionExtension): VCSVersion
}
