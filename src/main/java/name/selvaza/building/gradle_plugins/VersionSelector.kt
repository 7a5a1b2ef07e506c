/*
 * Each selector returns a version for group and name, or null to defer.
 */
package name.selvaza.building.gradle_plugins

import name.selvaza.building.gradle_plugins.utils.Ordered
import org.gradle.api.Project

interface VersionSelector : Ordered {
    fun getVersion(project: Project, group: String, name: String): String?
}
