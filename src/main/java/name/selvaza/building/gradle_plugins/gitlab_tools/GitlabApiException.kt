/*
 * An unchecked exception that executeApiRequest throws for every failed GitLab API request.
 */
package name.selvaza.building.gradle_plugins.gitlab_tools

class GitlabApiException : RuntimeException {
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
    constructor(cause: Throwable) : super(cause)
}
