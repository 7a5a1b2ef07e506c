/*
 * A Gradle task that creates a Git tag at gitRef through GitLab's repository tags endpoint and
 * logs the tag name on success.
 */
package name.selvaza.building.gradle_plugins.gitlab_tools

import org.gradle.api.tasks.TaskAction

open class GitlabCreateTagTask : AbstractGitlabRefTask() {

    private var _tagName: String? = null

    /**
     * Defaults to ver- plus the project version, e.g. version 1.2.0 gives ver-1.2.0.
     */
    var tagName: String?
        get() = _tagName ?: ("ver-" + project.version)
        set(value) {
            _tagName = value
        }


    @TaskAction
    protected fun createTag() {
        val tagName = tagName

        executeApiRequest<Any>(Method.POST, "/projects/:id/repository/tags", mapOf(
            "id" to PROJECT_ID,
            "ref" to gitRef,
            "tag_name" to tagName
        ))

        logger.warn("Tag {} was successfully created", tagName)
    }

}
