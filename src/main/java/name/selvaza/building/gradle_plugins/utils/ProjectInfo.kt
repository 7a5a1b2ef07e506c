package name.selvaza.building.gradle_plugins.utils

/**
 * The coordinates of this plugins' artifact, from /build-info.properties.
 */
object ProjectInfo {

    val PROJECT_GROUP: String = BuildProperties.properties.getProperty("project.group")

    val PROJECT_NAME: String = BuildProperties.properties.getProperty("project.name")

    /** "group:name:version" of each plugin embedded into this artifact; the build embeds none */
    val EMBEDDED_PLUGINS: List<String> = BuildProperties.properties.getProperty("embedded.plugins").split(',').filter { it.isNotEmpty() }

}
