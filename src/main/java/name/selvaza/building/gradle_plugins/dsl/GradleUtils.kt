/*
 * Extension properties that judge whether a Gradle project's group and version were configured,
 * treating null, empty or default values as unset.
 */
package name.selvaza.building.gradle_plugins.dsl

import org.gradle.api.Project

val Project.isRootProject: Boolean get() = parent == null

// Group Gradle assigns by default: root project name plus the parent's path, dot-separated
private val Project.defaultGroup: String get() {
    if (isRootProject) return ""
    val def = StringBuilder()
    def.append(rootProject.name)
    // Direct children of the root get only the root name; a parent path ":a:b" under root "r"
    // yields "r.a.b".
    if (parent !== rootProject) {
        def.append(".").append(parent!!.path.substring(1).replace(':', '.'))
    }
    return def.toString()
}

val Project.isGroupSet: Boolean get() = !isGroupNotSet
val Project.isGroupNotSet: Boolean get() {
    val groupValue = group ?: return true
    val groupStr = groupValue.toString()
    if (groupStr.isEmpty()) return true
    // A group equal to the derived default counts as unset.
    if (defaultGroup == groupStr) return true
    return false
}

val Project.isVersionSet: Boolean get() = !isVersionNotSet
val Project.isVersionNotSet: Boolean get() {
    val versionValue = version ?: return true
    val versionStr = versionValue.toString()
    // "unspecified" is Gradle's default version.
    if (versionStr.isEmpty() || versionStr == "unspecified") return true
    return false
}
