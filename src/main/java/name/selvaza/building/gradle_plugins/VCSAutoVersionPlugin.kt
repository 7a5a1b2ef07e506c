package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.dsl.isVersionSet
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.afterEvaluateOrdered
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import name.selvaza.building.gradle_plugins.vcs.getVCSService
import org.gradle.api.Project
import org.slf4j.LoggerFactory

open class VCSAutoVersionPlugin : ProjectPlugin() {

    companion object {
        const val VCS_AUTO_VERSION_EXTENSION_NAME = "vcsAutoVersion"

        private val logger = LoggerFactory.getLogger(VCSAutoVersionPlugin::class.java)
    }


    override fun apply(project: Project) {
        if (project.isDisabledBy(SelvazaGradlePlugins.VCSAutoVersionPluginDisabledID)) {
            return
        }

        // Checked before this plugin assigns anything, so it warns only about a version set
        // earlier.
        if (project.isVersionSet) {
            logger.warn("{}: Project version will be redefined", VCSAutoVersionPlugin::class.java.simpleName)
        }

        val extension = project.extensions.create(VCS_AUTO_VERSION_EXTENSION_NAME, VCSAutoVersionExtension::class.java)

        // Computed after the build script, so the extension settings made there are seen, and before
        // the other after-evaluation actions, which hand the version on or resolve classpaths.
        project.afterEvaluateOrdered(order = Int.MIN_VALUE) {
            // Without a VCS service the existing version is kept, even though the warning above may
            // have been logged.
            project.getVCSService()?.apply {
                val version = calculateVersion(extension).version
                // Versions with a suffix are marked as snapshots
                project.version = "$version" + when {
                    !version.suffix.isNullOrEmpty() -> "-SNAPSHOT"
                    else -> ""
                }

                logger.info("{}: Project version: {}", VCSAutoVersionPlugin::class.java.simpleName, project.version)
            }
        }
    }

}
