/*
 * Each test builds a project inside a fresh Git repository, made with JGit, whose first commit
 * holds all the generated files. The test adds tags, commits, branches or uncommitted edits, then
 * prints a value derived by the VCS plugins. commit stages everything and stamps author and
 * committer with a chosen time in UTC, so commit times can be asserted. The version checks trace
 * the tag name, the commits after it, the branch and the working-tree state into the printed
 * version string.
 */
package name.selvaza.building.gradle_plugins

import java.time.Instant
import java.util.Date
import java.util.TimeZone
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.lib.PersonIdent
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VCSPluginsTest {

    /**
     * Builds a script applying `plugin`, whose show task prints the Groovy expression `show` after
     * "show=".
     */
    private fun gitBuild(plugin: String, show: String) =
        gitBuild(GradleBuild("plugins { id '$plugin' }\ntask show { doLast { println \"show=\" + $show } }"))

    /**
     * The repository is created in the build directory itself, and everything written so far goes
     * into a commit named "first".
     */
    private fun gitBuild(build: GradleBuild): Pair<GradleBuild, Git> {
        val git = Git.init().setDirectory(build.dir).call()
        commit(git, "first")
        return build to git
    }

    private fun commit(git: Git, message: String, time: Instant = Instant.now()) {
        // The "." pattern stages every file in the directory, new or changed.
        git.add().addFilepattern(".").call()
        // Author and committer share one ident with the given instant in UTC, so the commit time
        // does not depend on the machine's time zone.
        val author = PersonIdent(PersonIdent("Tester", "tester@example.com"), Date.from(time), TimeZone.getTimeZone("UTC"))
        git.commit().setMessage(message).setAuthor(author).setCommitter(author).call()
    }

    @Test
    fun `VCSAutoVersionPlugin counts the commits after the annotated version tag`() {
        val (build, git) = gitBuild("name.selvaza.vcs-auto-version", "project.version")
        git.tag().setName("v1.2.0").setMessage("release").call()
        build.file("Second.txt", "second")
        commit(git, "second")
        val output = build.run("show").output
        // Tag v1.2.0 is followed by one commit, so the patch number rises by one: 1.2.0 becomes
        // 1.2.1.
        assertTrue(output.contains("show=1.2.1\n"), output)
    }

    @Test
    fun `VCSAutoVersionPlugin applied after common-settings still gives the subprojects its version`() {
        // common-settings is listed before vcs-auto-version, yet the subproject must still get the
        // version from the Git tag.
        val (build, git) = gitBuild(GradleBuild(
            """
            plugins {
                id 'name.selvaza.common-settings'
                id 'name.selvaza.vcs-auto-version'
            }
            task show { doLast { println "sub=" + project(':sub').version } }
            """,
            "settings.gradle" to "include 'sub'",
            "sub/build.gradle" to ""
        ))
        git.tag().setName("v2.0").setMessage("release").call()
        build.file("Second.txt", "second")
        commit(git, "second")
        val output = build.run("show").output
        // Tag v2.0 plus one later commit gives 2.0.1.
        assertTrue(output.contains("sub=2.0.1\n"), output)
    }

    @Test
    fun `VCSAutoVersionPlugin without a version tag gives an unspecified snapshot`() {
        val (build, git) = gitBuild("name.selvaza.vcs-auto-version", "project.version")
        git.tag().setName("release-candidate").call()
        val output = build.run("show").output
        // A tag without a version number counts as no version tag, giving
        // 0.0.1-unspecified-SNAPSHOT.
        assertTrue(output.contains("show=0.0.1-unspecified-SNAPSHOT\n"), output)
    }

    @Test
    fun `VCSAutoVersionPlugin takes the tag prefixes set in the build script`() {
        val (build, git) = gitBuild("name.selvaza.vcs-auto-version", "project.version")
        // The prefix setting is committed before tagging. That way the tag sits on HEAD and the
        // tree is clean, giving a bare 3.1 with no suffix.
        build.file("build.gradle", build.dir.resolve("build.gradle").readText() + "\nvcsAutoVersion.versionTagPrefixes = ['release']")
        commit(git, "prefixes")
        git.tag().setName("release-3.1").call()
        val output = build.run("show").output
        assertTrue(output.contains("show=3.1\n"), output)
    }

    @Test
    fun `VCSAutoVersionPlugin names a branch other than the main one and uncommitted changes`() {
        val (build, git) = gitBuild("name.selvaza.vcs-auto-version", "project.version")
        // A lightweight tag still counts as a version tag.
        git.tag().setName("ver-2.0").setAnnotated(false).call()
        git.checkout().setCreateBranch(true).setName("feature/Dates").call()
        build.file("build.gradle", build.dir.resolve("build.gradle").readText() + "\n// changed")
        val output = build.run("show").output
        // No commits follow the tag, so 2.0 stays. The branch's slash becomes a dash, and the
        // uncommitted edit adds -uncommitted before -SNAPSHOT.
        assertTrue(output.contains("show=2.0-feature-Dates-uncommitted-SNAPSHOT\n"), output)
    }

    @Test
    fun `VCSInfoPlugin gives the time of the current commit as a UTC version`() {
        val (build, git) = gitBuild("name.selvaza.vcs-info", "vcsInfo.currentCommitUTCDateTimeAsVersion")
        build.file("Second.txt", "second")
        // Commits at a fixed instant so the derived version is exact.
        commit(git, "second", Instant.parse("2026-03-04T05:06:07Z"))
        val output = build.run("show").output
        // The date digits come before the dot, then hour, minute and second; the hour 05 loses its
        // leading zero, giving 50607.
        assertTrue(output.contains("show=20260304.50607\n"), output)
    }

}
