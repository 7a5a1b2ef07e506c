package name.selvaza.building.gradle_plugins.utils

/**
 * Anchors absolute resource lookups, such as "/strip-spaces.xslt", in this plugin's jar.
 */
internal class ClassLoaderProvider
