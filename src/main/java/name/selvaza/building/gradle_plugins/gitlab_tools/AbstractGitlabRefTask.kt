/*
 * Gives GitLab tasks a commit reference that defaults from CI_COMMIT_SHA through getEnvOrNull and
 * can be overridden.
 */
package name.selvaza.building.gradle_plugins.gitlab_tools

import name.selvaza.building.gradle_plugins.utils.getEnvOrNull

abstract class AbstractGitlabRefTask : AbstractGitlabTask() {

    private var _gitRef: String? = getEnvOrNull("CI_COMMIT_SHA")

    /**
     * Reading this property throws IllegalStateException while no reference is set.
     */
    var gitRef: String
        get() = _gitRef ?: throw IllegalStateException("gitRef is not set")
        set(value) {
            _gitRef = value
        }

}
