/*
 * Runs GitlabCreateTagTask against a local HTTPS stub of the GitLab API that is shared by the
 * tests. Each test gives the task its own project path, so the tags recorded by the stub don't mix
 * across tests. One test checks the default tag name and the success message. The other creates a
 * tag twice and checks the failure text and the masking of the API token.
 */
package name.selvaza.building.gradle_plugins

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import stubs.gitlab.GitlabStubServer

class GitlabCreateTagTaskTest {

    /**
     * The gradle.properties line passes the stub's PKCS12 trust store to the Gradle JVM, so the
     * HTTPS calls to localhost accept the stub's certificate. `script` is spliced into the task
     * block to set extra task properties.
     */
    private fun tagBuild(project: String, script: String = "") = GradleBuild(
        """
        buildscript { dependencies { ${GradleBuild.classpathDependency} } }
        version = '1.0'
        task createTag(type: name.selvaza.building.gradle_plugins.gitlab_tools.GitlabCreateTagTask) {
            gitRef = 'main'
            $script
        }
        gitlabTools.projectUrl = 'https://localhost:${server.port}/group/$project'
        gitlabTools.apiToken = '$TOKEN'
        """,
        "gradle.properties" to "org.gradle.jvmargs=-Djavax.net.ssl.trustStore=${server.trustStore.path} -Djavax.net.ssl.trustStorePassword=${server.trustStorePassword} -Djavax.net.ssl.trustStoreType=PKCS12"
    )

    @Test
    fun `GitlabCreateTagTask creates the tag of the project version`() {
        val output = tagBuild("created").run("createTag").output
        assertTrue(output.contains("Tag ver-1.0 was successfully created"), output)
        // The stub records created tags per project path, here group/created.
        assertEquals(setOf("ver-1.0"), server.tags["group/created"])
    }

    @Test
    fun `GitlabCreateTagTask fails on an existing tag with the server's message and the token masked`() {
        val build = tagBuild("existing", "tagName = 'release'")
        // The first run creates tag 'release', so the second run must fail because the tag already
        // exists.
        build.run("createTag")
        val output = build.fail("createTag").output
        assertTrue(output.contains("GitlabApiException"), output)
        assertTrue(output.contains("400 Bad Request: Tag release already exists"), output)
        // The token is replaced by as many x characters as it has: "token-1234" becomes ten x's.
        assertTrue(output.contains("private_token=" + "x".repeat(TOKEN.length)), output)
        assertFalse(output.contains(TOKEN), output)
    }

    companion object {
        const val TOKEN = "token-1234"
        /**
         * Being lazy, the stub server starts on first use and is then shared by both tests for the
         * rest of the run.
         */
        val server by lazy { GitlabStubServer(TOKEN) }
    }

}
