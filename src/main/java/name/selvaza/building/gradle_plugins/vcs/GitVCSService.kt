/*
 * Derives a project version from the Git history under the root's .git folder using JGit. Each
 * call opens and closes its own repository and Git handle, so nothing is shared between calls.
 * calculateVersion maps prefixed tags to versions, walks back from HEAD to the nearest tagged
 * commit, and adds the branch, the commit distance and the uncommitted-change status.
 */
package name.selvaza.building.gradle_plugins.vcs

import java.io.File
import java.io.IOException
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

import name.selvaza.building.gradle_plugins.VCSAutoVersionExtension
import name.selvaza.building.gradle_plugins.vcs_auto_version.Version

import org.eclipse.jgit.api.Git
import org.eclipse.jgit.lib.Ref
import org.eclipse.jgit.storage.file.FileRepositoryBuilder

class GitVCSService(
    override val repositoryRootDir: File
) : VCSService {

    /**
     * Yields null when the log has no commits; the commit time is in epoch seconds and is
     * converted with the system default time zone.
     */
    @get:Throws(IOException::class)
    override val currentCommitDateTime: LocalDateTime? get() =
        FileRepositoryBuilder.create(repositoryRootDir.resolve(".git")).use { repository ->
            Git(repository).use { git ->
                git.log().setMaxCount(1).call().firstOrNull()
                    ?.let { currentCommit ->
                        Instant.ofEpochSecond(currentCommit.commitTime.toLong())
                            .atZone(ZoneId.systemDefault()).toLocalDateTime()
                    }
            }
        }

    /**
     * Each prefix gets space, dash, colon and slash variants, sorted descending so a longer
     * variant is tried before its bare prefix: with prefix v, tag v-1.2 matches v- and leaves 1.2.
     */
    override fun calculateVersion(vcsAutoVersion: VCSAutoVersionExtension): VCSVersion =
        FileRepositoryBuilder.create(repositoryRootDir.resolve(".git")).use { repository ->
            Git(repository).use { git ->
                val versionTagPrefixes = vcsAutoVersion.versionTagPrefixes
                    .asSequence()
                    .flatMap { versionTagPrefix ->
                        sequenceOf(
                            versionTagPrefix,
                            "$versionTagPrefix ",
                            "$versionTagPrefix-",
                            "$versionTagPrefix:",
                            "$versionTagPrefix/"
                        )
                    }
                    .sortedDescending()

                val tags = git.tagList().call()
                    .asSequence()
                    .mapNotNull { tagRef ->
                        val name = tagRef.name.substringAfter("refs/tags/")
                        val prefix = versionTagPrefixes.firstOrNull { name.startsWith(it) } ?: return@mapNotNull null
                        // Tags whose remainder does not parse are dropped; if two tags parse to
                        // one version, toMap keeps the later one.
                        val version = Version.parseOrNull(name.substring(prefix.length).trim()) ?: return@mapNotNull null
                        version to repository.refDatabase.peel(tagRef)
                    }
                    .toMap()

                // Counts commits from HEAD before the first tagged one; with no tagged commit it
                // ends at the full history length and baseVersion falls back to Version().
                var commitsAfterBaseVersion = 0
                var tagEntry: Map.Entry<Version, Ref>? = null
                for (revCommit in git.log().call()) {
                    // Lightweight tags have no peeled id, so the ref's own objectId is compared
                    // too.
                    tagEntry = tags.entries.firstOrNull { it.value.peeledObjectId == revCommit.id || it.value.objectId == revCommit.id}
                    if (tagEntry != null) break
                    commitsAfterBaseVersion++
                }

                val isSpecified = tagEntry != null
                val baseVersion = tagEntry?.key ?: Version()

                val branchName = vcsAutoVersion.overwriteBranchName ?: repository.branch
                val notMainBranchName = if (vcsAutoVersion.mainBranchName != branchName) branchName else null

                val hasUncommittedChanges = git.status().call().hasUncommittedChanges()

                VCSVersion(
                    isSpecified,
                    baseVersion.withSuffix(null),
                    notMainBranchName,
                    commitsAfterBaseVersion,
                    hasUncommittedChanges
                )
            }
        }

}
