package name.selvaza.building.gradle_plugins.utils

/**
 * Anchors the class loader that holds this plugin's resources.
 */
internal class ResourcesLoader
