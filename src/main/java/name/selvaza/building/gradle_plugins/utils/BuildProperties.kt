package name.selvaza.building.gradle_plugins.utils

import java.util.Properties

/**
 * The values that the Maven build writes into /build-info.properties.
 */
object BuildProperties {

    internal val properties = forResourceStream("build-info.properties") { Properties().apply { load(it) } }

    /** The version of junit-platform-gradle-plugin that this build compiles against */
    val JUNIT_PLATFORM_VERSION: String = properties.getProperty("junit-platform.version")

}
