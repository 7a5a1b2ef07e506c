/*
 * Both IDs under which the Kotlin JVM plugin can be applied.
 */
package name.selvaza.building.gradle_plugins.utils

object PluginIds {
    val KOTLIN_PLUGIN_IDS = listOf("kotlin", "org.jetbrains.kotlin.jvm")
}
