/*
 * Declares an open plugin class that hands its id to DependencyVersionsPluginImpl.
 */
package name.selvaza.gradle_plugins.plugins.dependencies

/**
 * Shared by the annotation and the superclass constructor, keeping both ids identical.
 */
private const val pluginId = "name.selvaza.dependency-versions"

@ApplyPlugin(
    id = pluginId,
    repository = MY_REPOSITORY
)
open class DependencyVersionsPlugin : DependencyVersionsPluginImpl(pluginId)
