package name.selvaza.building.gradle_plugins.utils

import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * Base of the plugins that are applied to a project.
 */
abstract class ProjectPlugin : Plugin<Project>
