/*
 * Fills repository password credentials from the OSS_USER and OSS_PASSWORD environment variables,
 * each field taking whatever getEnvOrNull returns.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.getEnvOrNull

import org.gradle.api.Action
import org.gradle.api.artifacts.repositories.PasswordCredentials

@PublishedApi
internal object PasswordCredentialsAction : Action<PasswordCredentials> {

    override fun execute(credentials: PasswordCredentials) {
        credentials.apply {
            username = getEnvOrNull("OSS_USER")
            password = getEnvOrNull("OSS_PASSWORD")
        }
    }

}
