package name.selvaza.building.gradle_plugins

/**
 * A version selector that the help task lists by its description.
 */
interface DescribedVersionSelector : VersionSelector {
    val description: String
}
