/*
 * Formats an unresolved selector for output, naming the artifact that embeds it when the flag is
 * true: ("a:b:1", true) gives "a:b:1 (embedded into G:N)", with G and N from ProjectInfo.
 */
package name.selvaza.building.gradle_plugins

import java.util.function.Function
import name.selvaza.building.gradle_plugins.utils.ProjectInfo

internal object UnresolvedDependencyText : Function<Pair<String, Boolean>, String> {
    override fun apply(dependency: Pair<String, Boolean>): String {
        val (selector, embedded) = dependency
        return if (embedded) "$selector (embedded into ${ProjectInfo.PROJECT_GROUP}:${ProjectInfo.PROJECT_NAME})" else selector
    }
}
