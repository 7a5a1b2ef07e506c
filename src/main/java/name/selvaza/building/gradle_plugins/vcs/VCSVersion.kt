/*
 * Derives a build version from a base version. The patch is incremented once per commit after the
 * base, and whichever of "unspecified", a cleaned branch name and "uncommitted" apply are joined
 * with '-' into a suffix.
 */
package name.selvaza.building.gradle_plugins.vcs

import kotlin.text.RegexOption.IGNORE_CASE

import name.selvaza.building.gradle_plugins.vcs_auto_version.Version

data class VCSVersion(
    val isSpecified: Boolean,
    val baseVersion: Version,
    val branchName: String? = null,
    val commitsAfterBaseVersion: Int = 0,
    val hasUncommittedChanges: Boolean = false
) {
    val version: Version
        get() {
            val builder = StringBuilder()
            if (!isSpecified) {
                if (builder.isNotEmpty()) builder.append('-')
                builder.append("unspecified")
            }
            if (!branchName.isNullOrEmpty()) {
                if (builder.isNotEmpty()) builder.append('-')
                // Branch name is cut to 60 chars and reduced to safe characters
                var token: String = branchName
                // Cutting before replacement keeps the token at 60 chars at most, because each
                // forbidden character becomes one '-'. For example, "feature/ABC#1" becomes
                // "feature-ABC-1", and trim drops dashes at either end.
                if (token.length > 60) {
                    token = token.substring(0, 60)
                }
                token = token
                    .replace(BRANCH_NAME_FORBIDDEN_CHARS_REGEX, "-")
                    .trim('-')
                builder.append(token)
            }
            if (hasUncommittedChanges) {
                if (builder.isNotEmpty()) builder.append('-')
                builder.append("uncommitted")
            }

            var version = baseVersion
            // A commitsAfterBaseVersion of 2 applies incrementPatch twice, and 0 leaves
            // baseVersion as it is.
            repeat(commitsAfterBaseVersion) {
                version = version.incrementPatch()
            }
            if (builder.isNotEmpty()) {
                version = version.withSuffix(builder.toString())
            }
            return version
        }

    private companion object {
        val BRANCH_NAME_FORBIDDEN_CHARS_REGEX = "[^a-z0-9_-]".toRegex(IGNORE_CASE)
    }
}
