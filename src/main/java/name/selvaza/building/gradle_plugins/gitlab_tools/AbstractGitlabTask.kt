/*
 * Base class for Gradle tasks that call the GitLab REST API v4. Tasks built on it are skipped in
 * offline mode, and the gitlabTools extension is registered if absent. executeApiRequest takes the
 * host and project path from the extension's project URL. It fills path segments of the form :name
 * from params, then adds the remaining non-null params and the token to the query. The response
 * comes back as parsed JSON, as text, or as null. Every failure surfaces as GitlabApiException
 * with the token masked.
 */
package name.selvaza.building.gradle_plugins.gitlab_tools

import groovy.json.JsonSlurper

import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

import name.selvaza.building.gradle_plugins.dsl.DEFAULT_IO_TIMEOUT
import name.selvaza.building.gradle_plugins.dsl.encodeURIComponent
import name.selvaza.building.gradle_plugins.dsl.contentCharset
import name.selvaza.building.gradle_plugins.utils.get

import org.gradle.api.DefaultTask

abstract class AbstractGitlabTask : DefaultTask() {

    init {
        onlyIf { !project.gradle.startParameter.isOffline }
        // The extension is created only when missing, because each GitLab task runs this init and
        // a second create under the same name would fail.
        if (project.extensions.findByType(GitlabToolsExtension::class.java) == null) {
            project.extensions.create("gitlabTools", GitlabToolsExtension::class.java)
        }
    }


    protected enum class Method {
        GET,
        POST,
        PUT,
        DELETE
    }

    /**
     * Marker value: passing it for a path parameter inserts the encoded path of the project URL,
     * e.g. group/app, instead of a numeric id.
     */
    protected object PROJECT_ID


    /**
     * The extension is resolved on first use rather than when the task is constructed.
     */
    protected val settings: GitlabToolsExtension by lazy {
        project[GitlabToolsExtension::class.java]
    }

    @Suppress("UNCHECKED_CAST")
    protected fun <T> executeApiRequest(method: Method = Method.GET, path: String, params: Map<String, Any?> = emptyMap()): T? {
        // This check repeats the onlyIf condition, so a direct call while offline also fails fast.
        if (project.gradle.startParameter.isOffline) {
            throw IllegalStateException("Gradle is running in offline mode")
        }

        val projectUrl = settings.projectUrl ?: throw IllegalStateException("Gitlab project URL is not set")
        val projectURI = URI(projectUrl)

        val apiToken = settings.apiToken ?: throw IllegalStateException("Gitlab API token is not set")

        // Masks the API token (plain and URL-encoded) in texts used for error messages
        fun CharSequence.makeSafe(): String {
            return this.toString()
                .replace(apiToken, "x".repeat(apiToken.length))
                .replace(apiToken.encodeURIComponent(), "x".repeat(apiToken.length))
        }

        // Example: with project path group/app, path /projects/:id/repository/tags and
        // id=PROJECT_ID, the request goes to api/v4/projects/ followed by the encoded group/app
        // and /repository/tags, and the other params follow in the query.
        val location = buildString {
            append("https://${projectURI.authority}/api/v4/")
            val pathParams = mutableSetOf<String>()
            append(path.trimStart('/').split('/').map {
                if (it.startsWith(':')) {
                    val paramName = it.substring(1)
                    pathParams.add(paramName)
                    // A :name segment with a missing or null value fails before any connection is
                    // opened.
                    val param = params[paramName] ?: throw IllegalArgumentException("Required parameter $paramName for path $path is not set")
                    if (param == PROJECT_ID) {
                        projectURI.path.trim('/').encodeURIComponent()
                    } else {
                        param.toString().encodeURIComponent()
                    }
                } else {
                    it
                }
            }.joinToString("/"))
            append('?')
            // Names already used in the path, and null values, are left out of the query.
            params.forEach { name, value ->
                if (value != null) {
                    if (name !in pathParams) {
                        append('&').append(name.encodeURIComponent())
                        append('=').append(value.toString().encodeURIComponent())
                    }
                }
            }
            // The token is always the last query parameter, and makeSafe masks it wherever
            // location appears in a message.
            append("&private_token=").append(apiToken.encodeURIComponent())
        }

        try {
            val connection = URL(location).openConnection() as HttpURLConnection
            connection.connectTimeout = DEFAULT_IO_TIMEOUT.toMillis().toInt()
            // The read timeout is ten times the connect timeout.
            connection.readTimeout = 10 * DEFAULT_IO_TIMEOUT.toMillis().toInt()
            connection.useCaches = false
            connection.instanceFollowRedirects = true

            connection.requestMethod = method.name
            connection.connect()
            try {
                val responseCode = connection.responseCode
                // A 204 No Content response returns null without reading a body.
                if (HttpURLConnection.HTTP_NO_CONTENT == responseCode) return null

                // For 4xx and 5xx statuses the body is in errorStream, and getInputStream would
                // throw instead. Reading errorStream keeps GitLab's own error text.
                val stream = connection.errorStream ?: connection.inputStream
                val contentCharset = connection.contentCharset
                val body = stream.reader(contentCharset).use { it.readText() }

                // Content types containing json or javascript are parsed by JsonSlurper into maps,
                // lists or scalars. Any other content type, or none, yields the raw text.
                val result = connection.contentType?.lowercase()?.let {
                    if (it.contains("javascript") || it.contains("json")) {
                        JsonSlurper().parseText(body)
                    } else {
                        body
                    }
                } ?: body

                // For status 400 and above, the exception carries a map body's message entry, or
                // otherwise the whole result.
                if (HttpURLConnection.HTTP_BAD_REQUEST <= responseCode) {
                    throw GitlabApiException("Error requesting $method ${location.makeSafe()}: $responseCode ${connection.responseMessage}: ${if (result is Map<*, *>) result["message"] else result}")
                }

                // The cast is unchecked, so a wrong T fails only where the caller uses the value.
                return result as T
            } finally {
                connection.disconnect()
            }

        } catch (e: GitlabApiException) {
            // The exception is rethrown unchanged so the generic handler below does not wrap the
            // HTTP error again.
            throw e

        } catch (e: Throwable) {
            // Any other failure, such as I/O, an invalid URL or parse errors, is wrapped with the
            // token masked in both the URL and the message.
            throw GitlabApiException("Error requesting $method ${location.makeSafe()}: ${e.message?.makeSafe()}")
        }
    }

}
