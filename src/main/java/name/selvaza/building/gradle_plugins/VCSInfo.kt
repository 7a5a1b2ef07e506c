/*
 * Exposes the current commit's date-time from the project's VCS service and the same moment as a
 * Version; both stay null without a service or date-time.
 */
package name.selvaza.building.gradle_plugins

import java.io.IOException
import java.time.LocalDateTime
import name.selvaza.building.gradle_plugins.vcs_auto_version.Version
import name.selvaza.building.gradle_plugins.vcs.getVCSService
import org.gradle.api.Project

open class VCSInfo @Throws(IOException::class) constructor(project: Project) {
    val currentCommitDateTime: LocalDateTime? = project.getVCSService()?.currentCommitDateTime
    val currentCommitUTCDateTimeAsVersion: Version? = currentCommitDateTime?.let { Version.ofLocalDateTime(it) }
}
