/*
 * Holds the settings for version calculation; the branch override is taken from CI variables only
 * when no commit tag is set.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.getEnvOrNull

open class VCSAutoVersionExtension {

    var mainBranchName: String = "master"

    var versionTagPrefixes = mutableSetOf("version", "ver", "v")

    var overwriteBranchName: String? =
        if (getEnvOrNull("CI_COMMIT_TAG").isNullOrEmpty()) {
            getEnvOrNull("CI_COMMIT_REF_NAME")
        } else {
            null
        }

}
