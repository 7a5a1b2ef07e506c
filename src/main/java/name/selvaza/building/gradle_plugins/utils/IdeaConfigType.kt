package name.selvaza.building.gradle_plugins.utils

/**
 * The file-based IDEA configs: the name in lower case is the file's extension.
 */
enum class IdeaConfigType {
    IPR,
    IWS,
}
