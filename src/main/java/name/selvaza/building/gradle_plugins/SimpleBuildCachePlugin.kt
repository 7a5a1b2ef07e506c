package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.dsl.createDirectories
import name.selvaza.building.gradle_plugins.utils.ProjectPlugin
import name.selvaza.building.gradle_plugins.utils.isDisabledBy
import org.gradle.api.Project

open class SimpleBuildCachePlugin : ProjectPlugin() {

    companion object {
        const val SIMPLE_BUILD_CACHE_EXTENSION_NAME = "simpleBuildCache"
    }

    override fun apply(project: Project) {
        if (project.isDisabledBy(SelvazaGradlePlugins.SimpleBuildCachePluginDisabledID)) {
            return
        }

        val extension = project.extensions.create(SIMPLE_BUILD_CACHE_EXTENSION_NAME, SimpleBuildCacheExtension::class.java, project)

        // Runs after evaluation, so a version set in the build script, not only the initial value,
        // decides which directories survive.
        project.afterEvaluate {
            val dirName = extension.dir.name
            // Remove cache directories left by other versions
            extension.dir
                .createDirectories()
                .parentFile
                .listFiles()
                ?.forEach {
                    // Every entry beside the cache directory, whether file or folder, is deleted
                    // unless it is the cache directory itself, named with the URI-encoded version.
                    if (dirName != it.name) {
                        it.deleteRecursively()
                    }
                }
        }
    }

}
