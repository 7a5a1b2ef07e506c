/*
 * Holds the GitLab project URL and API token for the gitlabTools extension, both defaulting from
 * environment lookups when the extension is created.
 */
package name.selvaza.building.gradle_plugins.gitlab_tools

import name.selvaza.building.gradle_plugins.utils.getEnvOrNull

open class GitlabToolsExtension {

    var projectUrl: String? = getEnvOrNull("GITLAB_PROJECT_URL", "CI_PROJECT_URL")

    var apiToken: String? = getEnvOrNull("GITLAB_API_TOKEN")

}
