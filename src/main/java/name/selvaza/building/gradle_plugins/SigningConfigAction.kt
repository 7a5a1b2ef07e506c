/*
 * Sets the signing plugin to sign the archives configuration and, when the build supplies no
 * signing properties, adds defaults late in evaluation. The default path runs in an afterEvaluate
 * hook, reads a key ring bundled in the plugin's resources, copies it to a temp file, then sets
 * key id, password and key ring path as extra properties.
 */
package name.selvaza.building.gradle_plugins

import java.io.FileOutputStream

import name.selvaza.building.gradle_plugins.utils.RESOURCES_CLASS_LOADER
import name.selvaza.building.gradle_plugins.utils.afterEvaluateOrdered
import name.selvaza.building.gradle_plugins.utils.get

import org.gradle.api.Project
import org.gradle.api.plugins.ExtraPropertiesExtension
import org.gradle.plugins.signing.SigningExtension

@PublishedApi
internal class SigningConfigAction(
    private val project: Project
): (Project) -> Unit {

    override fun invoke(it: Project) {
        // Order Int.MAX_VALUE is passed, and the check runs after evaluation, so signing
        // properties set by the project's own scripts are already visible.
        project.afterEvaluateOrdered(order = Int.MAX_VALUE) {
            // A non-empty signing.keyId or signing.secretKeyRingFile leaves everything as the
            // build set it.
            if (!project.properties["signing.keyId"]?.toString().isNullOrEmpty()) {
                return@afterEvaluateOrdered
            }
            if (!project.properties["signing.secretKeyRingFile"]?.toString().isNullOrEmpty()) {
                return@afterEvaluateOrdered
            }

            val ext = project[ExtraPropertiesExtension::class.java]
            // Resource path from the plugin class's package with dots turned into slashes,
            // followed by the signing_settings file name.
            val secretKeyRingResource = SigningSettingsPlugin::class.java.`package`.name.replace('.', '/') +
                "/signing_settings/name.selvaza.gradle-plugins.private.gpg"
            val secretKeyRingFile = RESOURCES_CLASS_LOADER
                .getResourceAsStream(secretKeyRingResource)
                ?.use { secretKeyRingStream ->
                    java.io.File.createTempFile("${secretKeyRingResource.substringAfterLast('/')}.", ".tmp").apply {
                        // The copied key ring is removed when the JVM exits.
                        deleteOnExit()
                        FileOutputStream(this).use { secretKeyRingStream.copyTo(it) }
                    }
                }
                ?: error("$secretKeyRingResource - resource not found")

            ext["signing.keyId"] = "<signing-key-id>"
            ext["signing.password"] = "<signing-password>"
            ext["signing.secretKeyRingFile"] = secretKeyRingFile.absolutePath
        }

        // Signing of the archives configuration is set up immediately, not deferred like the
        // properties.
        project[SigningExtension::class.java].apply {
            sign(project.configurations["archives"])
        }
    }

}
