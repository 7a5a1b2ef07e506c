package name.selvaza.building.gradle_plugins

import java.util.ServiceLoader
import name.selvaza.building.gradle_plugins.utils.RESOURCES_CLASS_LOADER

/**
 * Loaded once on first use; the sort fixes the order selectors are tried.
 */
internal val versionSelectors by lazy {
    ServiceLoader.load(
        VersionSelector::class.java,
        RESOURCES_CLASS_LOADER
    ).toList().sorted()
}
